package com.renmeria.lib_common.http.interceptor

import com.renmeria.lib_common.util.SpUtils
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the app's headers, with the stored token when there is one. */
class RequestHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        if (SpUtils.token.isNotEmpty()) {
            builder.header("Authorization", "Bearer " + SpUtils.token)
        }
        return chain.proceed(builder.build())
    }
}
