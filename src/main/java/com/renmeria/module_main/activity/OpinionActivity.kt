/*
 * Sends feedback. Submitting trims the text and refuses an empty one with a toast. Otherwise it
 * posts the text as content through getBody, shows a loading dialog while the request runs, and on
 * success toasts and closes the screen.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import kotlinx.android.synthetic.main.activity_opinion.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** Sends the user's opinion to the server. */
class OpinionActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OpinionActivity::class.java))
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_opinion

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "意见反馈"
    }

    override fun initEvent() {
        iv_back.singleClick { finish() }
        // singleClick drops a second tap within 500 ms of the last accepted one.
        txt_submit.singleClick {
            // Trimming makes text of only spaces count as empty, so no request is sent.
            val content = et_opinion.text.toString().trim()
            if (content.isEmpty()) {
                showToast("请输入反馈内容")
                return@singleClick
            }
            HttpManager.getInstance().createApi(ApiService::class.java)
                .submitOpinion(getBody(mapOf("content" to content)))
                .compose(RxHelper.io_main())
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onLoadingStart() {
                        showLoadingDialog()
                    }

                    // RxHttpObserver ends loading after success, server error and thrown failure,
                    // so the dialog closes in each case.
                    override fun onLoadingFinish() {
                        dismissLoadingDialog()
                    }

                    // finish runs only for code 200. A server error keeps the screen and the typed
                    // text.
                    override fun onCompleted(msg: String?, entity: Any?) {
                        showToast("提交成功")
                        finish()
                    }

                    override fun onError(error: String?, code: Int?) {
                        showToast(error)
                    }
                })
        }
    }
}
