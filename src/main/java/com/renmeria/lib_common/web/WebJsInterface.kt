package com.renmeria.lib_common.web

import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface

/** The page's bridge to the app, registered as "igg". */
class WebJsInterface(private val activity: Activity, private val container: View?) {
    /** Closes the page. */
    @JavascriptInterface
    fun finish() {
        container?.post { activity.finish() } ?: activity.runOnUiThread { activity.finish() }
    }
}
