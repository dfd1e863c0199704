/*
 * Handles the result of an HTTP call: success shows a fixed collection-saved toast and ignores msg
 * and entity, failure shows the error text, and the loading hooks do nothing.
 */
package com.renmeria.lib_common.provider

import com.blankj.utilcode.util.ToastUtils
import com.renmeria.lib_common.http.helper.RxHttpObserver

class CollectAddObserver : RxHttpObserver<Any>() {
    override fun onCompleted(msg: String?, entity: Any?) {
        ToastUtils.showShort("收藏成功，可以在我的收藏查看管理")
    }

    override fun onError(error: String?, code: Int?) {
        ToastUtils.showShort(error!!)
    }

    override fun onLoadingStart() {
    }

    override fun onLoadingFinish() {
    }

}
