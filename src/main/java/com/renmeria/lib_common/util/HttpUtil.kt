package com.renmeria.lib_common.util

import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.HttpManager

/** Plain calls to the sign-in server, outside the app server's Retrofit set-up. */
object HttpUtil {
    val client = OkHttpClient()

    /** Posts the params form-encoded and answers on OkHttp's thread. */
    @JvmStatic
    fun doPostAsync(url: String, params: Map<String, Any?>, callback: Callback) {
        val body = FormBody.Builder()
        params.forEach { (key, value) -> body.add(key, value?.toString() ?: "") }
        client.newCall(Request.Builder().url(HttpManager.local(url)).post(body.build()).build()).enqueue(callback)
    }
}
