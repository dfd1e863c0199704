/*
 * Declares the three MVP roles for one screen. Model returns RxJava observables of wrapped
 * responses for user info, weather, wallet data and an Int from getWaitTaskInfo. Presenter is
 * typed over this Model and View and declares one action per request. View has one callback per
 * result, plus an error callback only for weather.
 */
package com.renmeria.module_main.mvp.contract

import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.entity.BaseResponseEntity
import com.renmeria.module_main.bean.DgutPayBean
import com.renmeria.module_main.bean.WeatherBean
import io.reactivex.Observable
import unnamed.BaseMvpPresenter
import unnamed.BaseMvpView

class MyContract {
    abstract class Presenter : BaseMvpPresenter<Model, View>() {
        abstract fun getUserInfo()
        abstract fun getWeatherInfo()
        abstract fun getWalletInfo()
        abstract fun getWaitTaskInfo(pageNum: Int)
    }

    interface Model {
        fun getUserInfo(): Observable<BaseResponseEntity<UserInfoBean>>
        fun getWeatherInfo(): Observable<BaseResponseEntity<WeatherBean>>
        fun getWalletInfo(): Observable<BaseResponseEntity<DgutPayBean>>
        fun getWaitTaskInfo(pageNum: Int): Observable<BaseResponseEntity<Int>>
    }

    interface View : BaseMvpView {
        fun getUserInfo(data: UserInfoBean)
        fun getWaitTaskInfo(data: Int)
        fun getWeatherInfo(data: WeatherBean)
        fun getWeatherInfoError(msg: String)
        fun getWalletInfo(data: DgutPayBean)
    }
}
