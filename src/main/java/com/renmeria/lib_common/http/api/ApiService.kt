/*
 * Declares the Retrofit endpoints; each call returns an RxJava Observable wrapping a
 * BaseResponseEntity typed by its data. Paths have no leading slash, so Retrofit appends them to
 * the base URL's path. POST calls take a prebuilt RequestBody, so callers choose the encoding.
 */
package com.renmeria.lib_common.http.api

import com.renmeria.lib_common.bean.APPInfoBean
import com.renmeria.lib_common.bean.AgreementEntity
import com.renmeria.lib_common.http.entity.BaseResponseEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<BaseResponseEntity<String>>

    @POST("user/tokenOut")
    fun tokenOut(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>

    @POST("main/collectAdd")
    fun collectAdd(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>

    @GET("user/agreementList")
    fun getAgreementList(): Observable<BaseResponseEntity<ArrayList<AgreementEntity>>>

    @GET("user/updateApkList")
    fun getUpdateApkList(): Observable<BaseResponseEntity<ArrayList<APPInfoBean>>>
}
