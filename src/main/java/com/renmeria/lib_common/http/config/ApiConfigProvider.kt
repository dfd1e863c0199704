package com.renmeria.lib_common.http.config

/** Where the app server lives; HttpManager builds the base URL from it. */
interface ApiConfigProvider {
    fun getDebugHost(): String
    fun getReleaseHost(): String
    fun getApiRelativePath(): String
    fun isDebug(): Boolean
    fun isLogHttp(): Boolean
}
