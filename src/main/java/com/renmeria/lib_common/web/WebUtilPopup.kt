/*
 * Bottom sheet whose rows act on the page and then close the sheet. appId decides whether the
 * collect row shows, and url feeds the copy and browser rows.
 */
package com.renmeria.lib_common.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.core.BottomPopupView
import com.renmeria.lib_common.R
import com.renmeria.lib_common.provider.ClickCountUtils

/** The web page's more-menu: collect the app (a page of an app only), copy the link, open it in a browser, cancel. */
class WebUtilPopup(context: Context, private val appId: Int, private val url: String) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_web_util

    override fun onCreate() {
        super.onCreate()
        // appId 0 marks a page of no app, so the collect row is gone and cannot be tapped.
        findViewById<View>(R.id.txt_collect).visibility = if (appId != 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.txt_collect).setOnClickListener {
            // The request is only started; the sheet closes at once without waiting for the
            // server.
            ClickCountUtils.getInstance().collectAdd(appId)
            dismiss()
        }
        findViewById<View>(R.id.txt_copy).setOnClickListener {
            ClipboardUtils.copyText(url)
            ToastUtils.showShort("复制成功")
            dismiss()
        }
        findViewById<View>(R.id.txt_web_open).setOnClickListener {
            // ACTION_VIEW with the parsed url lets the system pick an app that opens the link.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            dismiss()
        }
        findViewById<View>(R.id.txt_cancel).setOnClickListener { dismiss() }
    }
}
