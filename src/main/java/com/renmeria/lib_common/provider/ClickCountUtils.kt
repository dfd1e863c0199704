/*
 * Sends collection requests to the app server. The JSON body holds type and tagId, and the answer
 * goes to CollectAddObserver on the main thread.
 */
package com.renmeria.lib_common.provider

import com.blankj.utilcode.util.GsonUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.api.ApiService
import okhttp3.MediaType
import okhttp3.RequestBody
import unnamed.HttpManager

class ClickCountUtils {
    companion object {
        /** The collection type of an app. */
        const val TYPE_APP = 1
        private val instance = ClickCountUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    /** Adds the app to the user's collection. */
    fun collectAdd(appId: Int) {
        // The map keeps its insertion order, so appId 7 gives {"type":1,"tagId":7}.
        val json = GsonUtils.toJson(mapOf("type" to TYPE_APP, "tagId" to appId))
        HttpManager.getInstance().createApi(ApiService::class.java)
            .collectAdd(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
            .compose(RxHelper.io_main())
            .subscribe(CollectAddObserver())
    }
}
