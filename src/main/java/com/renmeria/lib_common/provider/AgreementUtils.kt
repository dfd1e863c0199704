/*
 * Fetches the whole agreement list each time a page is asked for, finds one entry by key on the
 * main thread, and hands its url and title to the caller. One shared instance serves all callers.
 */
package com.renmeria.lib_common.provider

import com.en.httputil.helper.RxHelper
import com.blankj.utilcode.util.ToastUtils
import com.renmeria.lib_common.bean.AgreementEntity
import com.renmeria.lib_common.http.api.ApiService
import com.renmeria.lib_common.http.helper.RxHttpObserver
import unnamed.HttpManager

/** Finds an agreement's page by its key in the server's agreement list. */
class AgreementUtils {
    companion object {
        private val instance = AgreementUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    fun getAgreementUrl(key: String, callback: (url: String, title: String) -> Unit) {
        HttpManager.getInstance().createApi(ApiService::class.java).getAgreementList()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<AgreementEntity>>() {
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}
                override fun onCompleted(msg: String?, entity: ArrayList<AgreementEntity>?) {
                    // The first entry with a matching key wins; a null list acts like an empty
                    // one.
                    val agreement = entity?.firstOrNull { it.key == key }
                    // If no entry matches or the entry has no url, a toast is shown and the
                    // callback never runs. A null title becomes an empty string.
                    if (agreement?.url == null) ToastUtils.showShort("协议不存在")
                    else callback(agreement.url!!, agreement.title ?: "")
                }

                // Network or server errors only toast, so the callback stays uncalled.
                override fun onError(error: String?, code: Int?) {
                    ToastUtils.showShort(error)
                }
            })
    }
}
