package cn.edu.renmeria.nic.ILoveDGUT.wxpai

import android.content.Intent
import android.os.Bundle
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.BusUtils
import com.tencent.mm.opensdk.channel.a.b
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
        BusUtils::class.java.declaredMethods.single { it.name == "registerBus4Test" }.apply { isAccessible = true }
            .invoke(null, "payResult", Sink::class.java.name, "onPay", "java.lang.Object", "code", false, "POSTING", 0)
        val sink = Sink().also { BusUtils.register(it) }
        val extras = Bundle().also { PayResp().apply { errCode = -2 }.toBundle(it) }
        val intent = Intent().putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "pay")
            .putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", b.a("pay", 1, "com.tencent.mm"))
        val a = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        assertEquals(-2, sink.code)
        assertTrue(a.isFinishing)
        BusUtils.unregister(sink)
    }
}
