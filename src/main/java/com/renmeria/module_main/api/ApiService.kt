/*
 * Declares the module's HTTP endpoints for Retrofit, with every call returning an RxJava
 * Observable whose payload is wrapped in BaseResponseEntity. Paths are relative and resolve
 * against the base URL of the Retrofit instance that builds this interface. Bodies are raw okhttp
 * RequestBody objects, so callers encode their own JSON or form content. Paging parameter names
 * differ between endpoints: some use pageNum and others pageNumber.
 */
package com.renmeria.module_main.api

import com.renmeria.lib_common.bean.APPInfoBean
import com.renmeria.lib_common.bean.AgreementEntity
import com.renmeria.lib_common.bean.DgutUserInfoBean
import com.renmeria.lib_common.bean.PageBaseBean
import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.entity.BaseResponseEntity
import com.renmeria.module_main.activity.lost.bean.LostBean
import com.renmeria.module_main.activity.pay.bean.DgutCardRecordBean
import com.renmeria.module_main.activity.pay.bean.DgutPayTopBean
import com.renmeria.module_main.activity.pay.bean.DgutTopResultBean
import com.renmeria.module_main.bean.AllAppBean
import com.renmeria.module_main.bean.BannerBean
import com.renmeria.module_main.bean.DgutPayBean
import com.renmeria.module_main.bean.DgutPayResultBean
import com.renmeria.module_main.bean.LskbBean
import com.renmeria.module_main.bean.MainBean
import com.renmeria.module_main.bean.ScheduleBean
import com.renmeria.module_main.bean.ScheduleGroupUserBean
import com.renmeria.module_main.bean.ScheduleUserBean
import com.renmeria.module_main.bean.SchoolDateBean
import com.renmeria.module_main.bean.StartImgBean
import com.renmeria.module_main.bean.StudentScoreBean
import com.renmeria.module_main.bean.TaskListBean
import com.renmeria.module_main.bean.TeacherCheckBean
import com.renmeria.module_main.bean.WeatherBean
import com.renmeria.module_main.bean.XskbBean
import com.renmeria.module_main.bean.YwtbApplyBean
import com.renmeria.module_main.bean.YwtbTaskBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    //region config
    @GET("common/config/{key}")
    fun getConfigValue(@Path(value = "key") key: String): Observable<BaseResponseEntity<String>>

    //endregion

    //region 校园一卡通
    @GET("wallet/getPayCode/top")
    fun walletTop(
        @Query("token") token: String,
        @Query("price") price: Int
    ): Observable<BaseResponseEntity<DgutPayTopBean>>

    /**
     * Reads the result of a top-up by its orderId, passing token as a query parameter as walletTop
     * does.
     */
    @GET("wallet/getTopResult")
    fun walletTopResult(
        @Query("token") token: String,
        @Query("orderId") orderId: String
    ): Observable<BaseResponseEntity<DgutTopResultBean>>

    /**
     * Fetches a payment code. getPayCodeResult then looks up an outcome by codeId.
     */
    @GET("main/getCardPayCode")
    fun getPayCode(@Query("token") token: String): Observable<BaseResponseEntity<DgutPayBean>>

    /**
     * Both values go in the query string, for example main/getPayCode/result?token=…&codeId=….
     */
    @GET("main/getPayCode/result")
    fun getPayCodeResult(
        @Query("token") token: String,
        @Query("codeId") codeId: String
    ): Observable<BaseResponseEntity<DgutPayResultBean>>


    /**
     * Uses pageNumber rather than pageNum, with a page size of 20 unless the caller overrides it.
     */
    @GET("wallet/getRecordList")
    fun getRecordList(
        @Query("token") token: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int = 20
    ): Observable<BaseResponseEntity<List<DgutCardRecordBean>>>

    //endregion

    //region config key
    @GET("system/config/configKey/face_pic_url")
    fun configKey(
        @Query("token") token: String
    ): Observable<BaseResponseEntity<String>>

    //endregion

    //region 天气信息
    @GET("user/weatherInfo")
    fun getWeather(): Observable<BaseResponseEntity<WeatherBean>>

    //endregion

    //region user

    @GET("user/info")
    fun getUserInfo(): Observable<BaseResponseEntity<UserInfoBean>>

    /**
     * The caller builds and encodes the body.
     */
    @POST("user/getDgutUserInfo")
    fun getDgutUserInfo(@Body body: RequestBody): Observable<BaseResponseEntity<DgutUserInfoBean>>


    /**
     * clientTypes defaults to 1 and is always sent.
     */
    @GET("user/agreementList")
    fun getAgreementList(
        @Query("clientTypes") clientTypes: Int = 1
    ): Observable<BaseResponseEntity<ArrayList<AgreementEntity>>>

    /**
     * The payload is typed Any, so callers depend only on the response wrapper.
     */
    @POST("user/accountOff")
    fun accountOff():Observable<BaseResponseEntity<Any>>

    /**
     * Both ids are put into the path, so type 1 and tagId 42 request main/collectDel/1/42.
     */
    @DELETE("main/collectDel/{type}/{tagId}")
    fun collectDel(
        @Path(value = "type")type:Int,
        @Path(value = "tagId")tagId:Int
    ):Observable<BaseResponseEntity<Any>>

    /**
     * collectDel removes entries by path ids, while this call takes its data in a caller-built
     * body.
     */
    @POST("main/collectAdd")
    fun collectAdd(@Body body: RequestBody):Observable<BaseResponseEntity<Any>>

    /**
     * Retrofit URL-encodes name, so spaces and non-ASCII search text are safe to pass.
     */
    @GET("main/appSearch")
    fun appSearch(@Query("name") name:String):Observable<BaseResponseEntity<ArrayList<MainBean.MainAppDTO>>>
    //endregion

    //region main
    @GET("main/main")
    fun getMainData(): Observable<BaseResponseEntity<MainBean>>

    /**
     * Like getAgreementList, clientTypes defaults to 1.
     */
    @GET("main/banner")
    fun getBannerList(
        @Query("clientTypes") clientTypes: Int = 1
    ): Observable<BaseResponseEntity<ArrayList<BannerBean>>>

    @GET("main/getAllApp")
    fun getAllAppList(): Observable<BaseResponseEntity<ArrayList<AllAppBean>>>

    /**
     * With the defaults, type null is dropped, which yields main/appList?pageNum=1&pageSize=50.
     */
    @GET("main/appList")
    fun getAppList(
        @Query("type") type: Int? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 50
    ): Observable<BaseResponseEntity<ArrayList<MainBean.MainAppDTO>>>

    /**
     * The list inside the wrapper may be null, so callers must handle a missing collection.
     */
    @GET("main/myCollect")
    fun getAppCollectList(): Observable<BaseResponseEntity<ArrayList<MainBean.MainAppDTO>?>>

    /**
     * Returns whether the app with this id is collected.
     */
    @GET("main/isCollect/{id}")
    fun getCollectState(
        @Path(value = "id")id:Int
    ): Observable<BaseResponseEntity<Boolean>>

    /**
     * Here type is a path segment, unlike getAppList where it is an optional query, and the result
     * comes wrapped in PageBaseBean.
     */
    @GET("main/appList/{type}")
    fun getAppListPage(
        @Path(value = "type") type: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 50
    ): Observable<BaseResponseEntity<PageBaseBean<MainBean.MainAppDTO>>>

    /**
     * The default page size is 14, and items inside the page may be null.
     */
    @GET("main/news")
    fun getNewsList(
        @Query("noticeType") noticeType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 14
    ): Observable<BaseResponseEntity<PageBaseBean<MainBean.NoticeDTO?>>>

    /**
     * Returns the list of APK versions offered for update.
     */
    @GET("user/updateApkList")
    fun getUpdateApkList(): Observable<BaseResponseEntity<ArrayList<APPInfoBean>>>

    /**
     * The payload is a nullable String, so a null data field is a valid reply.
     */
    @GET("common/getFestivalType")
    fun getFestivalType(): Observable<BaseResponseEntity<String?>>

    //endregion

    //region schedule
    @POST("schedule/add")
    fun addSchedule(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>

    /**
     * Uses PUT with a caller-built body, while addSchedule uses POST to the same resource family.
     */
    @PUT("schedule/edit")
    fun editSchedule(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>

    /**
     * selectDate is sent as given, so the caller must format the date the way the server expects.
     */
    @GET("schedule/my")
    fun mySchedule(
        @Query("selectDate") date: String
    ): Observable<BaseResponseEntity<ArrayList<ScheduleBean>?>>

    /**
     * A null deptId is omitted. nickName is non-null and always sent, even as an empty value.
     */
    @GET("schedule/selectUser")
    fun getScheduleUser(
        @Query("deptId") deptId: Int?,
        @Query("nickName") nickName: String

    ): Observable<BaseResponseEntity<ArrayList<ScheduleGroupUserBean>?>>
    //endregion

    //region face
    @POST("user/getFace")
    fun getFaceUserInfo(): Observable<BaseResponseEntity<UserInfoBean>>

    /**
     * The String payload is returned as is. What the caller does with it is decided outside this
     * interface.
     */
    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<BaseResponseEntity<String>>
    //endregion

    //region lost
    @POST("lost/save")
    fun saveLost(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>

    /**
     * The id is placed in the path, for example lost/del/7.
     */
    @DELETE("lost/del/{id}")
    fun delLost(
        @Path(value = "id") id: Int
    ): Observable<BaseResponseEntity<Any>>

    /**
     * A null content adds no filter. types is required, and the page size defaults to 20.
     */
    @GET("lost/list")
    fun lostList(
        @Query("pageNum") pageNum: Int,
        @Query("types") types: Int,
        @Query("content") content: String? = null,
        @Query("pageSize") pageSize: Int = 20,
    ): Observable<BaseResponseEntity<PageBaseBean<LostBean>>>

    /**
     * The same paging as lostList, without type or content filters.
     */
    @GET("lost/myList")
    fun myLostList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20
    ): Observable<BaseResponseEntity<PageBaseBean<LostBean>>>
    //endregion

    //region startImg

    @GET("common/getStartImg")
    fun getStartImg(): Observable<BaseResponseEntity<StartImgBean>>

    //endregion

    //region opinion
    @POST("user/submitOpinion")
    fun submitOpinion(@Body body: RequestBody): Observable<BaseResponseEntity<Any>>
    //endregion

    //region common
    @GET("select/thjyList")
    fun getTsjyxx(): Observable<BaseResponseEntity<ArrayList<MainBean.BookData>?>>

    /**
     * Returns a single SchoolDateBean rather than a list.
     */
    @GET("select/xlxqxx")
    fun getSchoolDate(): Observable<BaseResponseEntity<SchoolDateBean>>

    //endregion

    //region teacher
    @GET("select/jsskxx")
    fun getTeacherLskb(): Observable<BaseResponseEntity<ArrayList<LskbBean>?>>

    /**
     * All four filters are required Strings and are sent exactly as passed.
     */
    @GET("select/jsskxx/xsxx")
    fun getTeacherClassStudentList(
        @Query("kcbm") kcbm: String,
        @Query("kkbjbm") kkbjbm: String,
        @Query("xqj") xqj: String,
        @Query("jc") jc: String,
    ): Observable<BaseResponseEntity<ArrayList<ScheduleUserBean>?>>

    /**
     * jzgkhrq is a required string; paging defaults to 20 per page.
     */
    @GET("select/jzgkhxx")
    fun getTeacherCheckList(
        @Query("jzgkhrq") jzgkhrq: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20,
    ): Observable<BaseResponseEntity<PageBaseBean<TeacherCheckBean>>>
    //endregion

    //region student
    @GET("select/xskbxx")
    fun getStudentXskb(): Observable<BaseResponseEntity<ArrayList<XskbBean>?>>

    /**
     * xn and xq are required query strings. The payload list is non-null in its declared type.
     */
    @GET("select/bzkscjxxList")
    fun getStudentScoreList(
        @Query("xn") xn: String,
        @Query("xq") xq: String
    ): Observable<BaseResponseEntity<ArrayList<StudentScoreBean>>>
    //endregion

    //region task
    @GET("user/taskList")
    fun myTaskList(
        @Query("type") type: String,
        @Query("title") title: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20
    ): Observable<BaseResponseEntity<TaskListBean>>

    /**
     * By default this sends type=1 and isExpire=0. subject is added only when it is not null.
     */
    @GET("user/waitTaskList/ywtb")
    fun taskWaitList(
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int = 20,
        @Query("type") type: Int = 1,
        @Query("subject") subject: String? = null,
        @Query("isExpire") isExpire: Int = 0
    ): Observable<BaseResponseEntity<List<YwtbTaskBean>?>>

    /**
     * Takes the same query set as taskWaitList, so a caller that wants a total matching the listed
     * items should pass the same arguments. The count may come back null.
     */
    @GET("user/waitTaskTotal/ywtb")
    fun taskWaitTotal(
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int = 20,
        @Query("type") type: Int = 1,
        @Query("subject") subject: String? = null,
        @Query("isExpire") isExpire: Int = 0
    ): Observable<BaseResponseEntity<Int?>>


    /**
     * Pages with pageNumber. A null subject means no title filter is sent.
     */
    @GET("user/taskApplyList/ywtb")
    fun taskApplyList(
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int = 20,
        @Query("subject") subject: String? = null
    ): Observable<BaseResponseEntity<List<YwtbApplyBean>?>>
    //endregion
}
