package com.renmeria.lib_common.util

import android.app.Activity
import android.content.Intent

object IntentUtil {
    /** Opens the login screen; with clearTask every other screen is closed. */
    @JvmStatic
    fun gotoLoginDgutActivity(clearTask: Boolean, activity: Activity) {
        val intent = Intent().setClassName(activity, "com.renmeria.module_main.DgutLoginActivity")
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
