/*
 * Receives WeChat SDK callbacks for payment results. onCreate builds the API and passes it the
 * launch intent, and onNewIntent passes any later intent to the same API. The SDK then calls back
 * onResp, which forwards the pay error code on the bus and closes the activity.
 */
package cn.edu.renmeria.nic.ILoveDGUT.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BusUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Assigned in onCreate, which Android runs before onNewIntent on the same instance, so
     * onNewIntent always sees it set.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        try {
            // The SDK reads the intent and calls back onResp or onReq on this activity.
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * 处理返回
     */
    override fun onResp(resp: BaseResp?) {
        // A null response is ignored and the activity stays open.
        resp ?: return
        // 5 为微信支付的回调类型
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // Subscribers on the "payResult" tag receive errCode. Other response types leave the
            // activity open.
            BusUtils.post("payResult", resp.errCode)
            finish()
        }
    }

    /**
     * Incoming requests are ignored, and the activity stays open.
     */
    override fun onReq(req: BaseReq?) {

    }
}
