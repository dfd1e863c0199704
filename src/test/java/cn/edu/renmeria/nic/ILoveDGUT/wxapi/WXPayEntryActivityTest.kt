/*
 * Checks the two answer screens for WeChat. A pay answer's error code reaches a subscriber
 * registered on the utilcode bus under the payResult tag, and the screen finishes. A sign-in
 * answer also finishes its screen.
 */
package cn.edu.renmeria.nic.ILoveDGUT.wxapi

import android.content.Intent
import android.os.Bundle
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.BusUtils
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WXPayEntryActivityTest : AppTestBase() {
    class Sink {
        var code: Any? = null
        fun onPay(code: Any) {
            this.code = code
        }
    }

    @Test
    fun aPayAnswerPostsPayResultAndFinishes() {
        // registerBus4Test is not public, so reflection reaches it. The arguments name the
        // payResult tag, the Sink class, its onPay method and its single Object parameter.
        BusUtils::class.java.declaredMethods.single { it.name == "registerBus4Test" }.apply { isAccessible = true }
            .invoke(null, "payResult", Sink::class.java.name, "onPay", "java.lang.Object", "code", false, "POSTING", 0)
        val sink = Sink().also { BusUtils.register(it) }
        val a = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer(PayResp().apply { errCode = -2 })).setup().get()
        // -2 is the errCode set on the PayResp, so equality shows that the Sink received the
        // answer's own code.
        assertEquals(-2, sink.code)
        assertTrue(a.isFinishing)
        BusUtils.unregister(sink)
    }

    @Test
    fun aSignInAnswerClosesTheEntryScreen() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer(SendAuth.Resp())).setup().get().isFinishing)
    }

    /** The intent that WeChat sends back with its answer. */
    private fun answer(resp: BaseResp): Intent = Intent().putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", "pay")
        .putExtra("_mmessage_sdkVersion", 1)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", b.a("pay", 1, "com.tencent.mm"))
}
