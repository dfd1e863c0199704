/*
 * Relays the result of each model call to the attached view through a shared base observer. The
 * view is accessed with ?. throughout, so answers that arrive after the view detaches are dropped.
 * A null entity is dropped too, except for the waiting-task count.
 */
package com.renmeria.module_main.mvp.presenter

import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.module_main.bean.DgutPayBean
import com.renmeria.module_main.bean.WeatherBean
import com.renmeria.module_main.mvp.contract.MyContract
import com.renmeria.module_main.mvp.model.MyModel

/** Hands each answer to the view; errors go to showToast (weather: getWeatherInfoError). */
class MyPresenter : MyContract.Presenter() {
    override fun createModel(): MyContract.Model = MyModel()

    /**
     * Base observer with empty loading hooks and an error toast; each call overrides onCompleted,
     * and the weather call also overrides onError.
     */
    private abstract inner class Observer<T> : RxHttpObserver<T>() {
        override fun onLoadingStart() {}
        override fun onLoadingFinish() {}
        override fun onError(error: String?, code: Int?) {
            view?.showToast(error ?: "")
        }
    }

    override fun getUserInfo() {
        model.getUserInfo().subscribe(object : Observer<UserInfoBean>() {
            override fun onCompleted(msg: String?, entity: UserInfoBean?) {
                entity?.let { view?.getUserInfo(it) }
            }
        })
    }

    override fun getWeatherInfo() {
        model.getWeatherInfo().subscribe(object : Observer<WeatherBean>() {
            override fun onCompleted(msg: String?, entity: WeatherBean?) {
                entity?.let { view?.getWeatherInfo(it) }
            }

            // Sends the error to the view's dedicated weather error method instead of showing a
            // toast.
            override fun onError(error: String?, code: Int?) {
                view?.getWeatherInfoError(error ?: "")
            }
        })
    }

    override fun getWalletInfo() {
        model.getWalletInfo().subscribe(object : Observer<DgutPayBean>() {
            override fun onCompleted(msg: String?, entity: DgutPayBean?) {
                entity?.let { view?.getWalletInfo(it) }
            }
        })
    }

    override fun getWaitTaskInfo(pageNum: Int) {
        model.getWaitTaskInfo(pageNum).subscribe(object : Observer<Int>() {
            override fun onCompleted(msg: String?, entity: Int?) {
                // A null count is reported as 0, so the view always receives a value.
                view?.getWaitTaskInfo(entity ?: 0)
            }
        })
    }
}
