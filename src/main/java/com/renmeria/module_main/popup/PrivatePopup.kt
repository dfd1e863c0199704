/*
 * Shows a centred dialog whose two links fetch agreement URLs by key and open them in
 * WebViewActivity. Agree dismisses the dialog and then runs onAgree. Disagree dismisses it and
 * finishes every activity.
 */
package com.renmeria.module_main.popup

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.core.CenterPopupView
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.provider.AgreementUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R

/** The first launch's privacy notice: agreeing runs onAgree, refusing closes the app. */
class PrivatePopup(context: Context, private val onAgree: () -> Unit) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_private

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txt_user_agreement).singleClick { openAgreement("agreement_user") }
        findViewById<TextView>(R.id.txt_private_agreement).singleClick { openAgreement("agreement_private") }
        findViewById<TextView>(R.id.txt_agree).singleClick {
            // Because dismissal comes first, onAgree runs while the popup is already closing.
            dismiss()
            onAgree()
        }
        findViewById<TextView>(R.id.txt_disagree).singleClick {
            dismiss()
            ActivityUtils.finishAllActivities()
        }
    }

    private fun openAgreement(key: String) {
        // The page opens only when getAgreementUrl calls back; the callback's second parameter is
        // ignored.
        AgreementUtils.getInstance().getAgreementUrl(key) { url, _ -> WebViewActivity.start(context, url) }
    }
}
