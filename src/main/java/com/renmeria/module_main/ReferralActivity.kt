package com.renmeria.module_main

import com.blankj.utilcode.util.ActivityUtils
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.activity.MainActivity
import unnamed.BaseMvpViewActivity

/** The welcome page after the first launch's privacy notice; its button leads into the app. */
class ReferralActivity : BaseMvpViewActivity() {
    override fun getActivityLayoutId(): Int = R.layout.activity_referral

    override fun initData() {}

    override fun initEvent() {
        findViewById<android.view.View>(R.id.btn_start).singleClick {
            ActivityUtils.startActivity(if (SpUtils.token.isNotEmpty()) MainActivity::class.java else DgutLoginActivity::class.java)
            finish()
        }
    }
}
