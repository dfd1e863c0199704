package com.renmeria.lib_common.web

import android.app.Activity
import android.view.View

/** The page's bridge to the app, registered as "igg"; the app's pages call none of its methods yet. */
class WebJsInterface(val activity: Activity, val container: View?)
