/*
 * Receives WeChat OpenSDK callbacks: onCreate builds the IWXAPI and passes the launching intent to
 * handleIntent with this activity as handler, onNewIntent does the same for intents delivered to
 * an existing instance, and onResp logs the response and closes the screen.
 */
package cn.edu.renmeria.nic.ILoveDGUT.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent; api is already set because onCreate
        // runs before this.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * 处理返回
     */
    override fun onResp(resp: BaseResp?) {
        // The response is logged as JSON, and the blank screen closes.
        Log.e("TAG", GsonUtils.toJson(resp))
        finish()
    }

    override fun onReq(req: BaseReq?) {}
}
