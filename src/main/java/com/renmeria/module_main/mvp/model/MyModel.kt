/*
 * Implements the contract's Model. Each call creates the ApiService through HttpManager and
 * returns that request's observable with RxHelper.io_main composed onto it, so presenters only
 * subscribe and hand the result to the view.
 */
package com.renmeria.module_main.mvp.model

import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.entity.BaseResponseEntity
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.DgutPayBean
import com.renmeria.module_main.bean.WeatherBean
import com.renmeria.module_main.mvp.contract.MyContract
import com.en.httputil.helper.RxHelper
import io.reactivex.Observable
import unnamed.HttpManager

class MyModel : MyContract.Model {
    override fun getUserInfo(): Observable<BaseResponseEntity<UserInfoBean>> {
        return HttpManager.instance.createApi(ApiService::class.java)
            .getUserInfo()
            .compose(RxHelper.io_main())
    }

    override fun getWeatherInfo(): Observable<BaseResponseEntity<WeatherBean>> {
        return HttpManager.instance.createApi(ApiService::class.java)
            .getWeather()
            .compose(RxHelper.io_main())
    }

    override fun getWalletInfo(): Observable<BaseResponseEntity<DgutPayBean>> {
        // The token is read from SpUtils.dgutToken on each call, so a token stored after an
        // earlier call is sent by the next one.
        return HttpManager.instance.createApi(ApiService::class.java)
            .getPayCode(SpUtils.dgutToken)
            .compose(RxHelper.io_main())
    }

    override fun getWaitTaskInfo(pageNum: Int): Observable<BaseResponseEntity<Int>> {
        return HttpManager.instance.createApi(ApiService::class.java)
            .taskWaitTotal(1)
            .compose(RxHelper.io_main()) as Observable<BaseResponseEntity<Int>>
    }

}
