/*
 * Loads the profile from two servers at once into the same layout. The app server's getUserInfo
 * fills every row and is saved with SpUtils.setUserInfo. getDgutUserInfo, sent the stored sign-in
 * token, saves its answer and overwrites the type and department rows. The two requests run side
 * by side, so whichever answers last decides those two rows.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.bean.DgutUserInfoBean
import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** The user's details from the app server and the sign-in server, stored as they arrive. */
class UserInfoActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_user_info

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "个人信息"
        // One API proxy serves both requests.
        val api = HttpManager.getInstance().createApi(ApiService::class.java)
        api.getUserInfo().compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<UserInfoBean>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String?, entity: UserInfoBean?) {
                    // A success with no data changes neither the stored profile nor the screen.
                    entity ?: return
                    // Saving before filling the rows keeps the copy that UserCardActivity reads in
                    // step with this screen.
                    SpUtils.setUserInfo(entity)
                    txt_name.text = "姓名：${entity.nickName}"
                    txt_number.text = "工号/学号：${entity.userName}"
                    txt_type.text = "身份：${entity.dgutType}"
                    txt_dept.text = "部门：${entity.dept?.deptName ?: ""}"
                    txt_phone.text = "手机：${entity.phonenumber}"
                    txt_email.text = "邮箱：${entity.email}"
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                }
            })
        // The sign-in token travels inside the request body built by getBody.
        api.getDgutUserInfo(getBody(mapOf("token" to SpUtils.dgutToken))).compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<DgutUserInfoBean>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String?, entity: DgutUserInfoBean?) {
                    entity ?: return
                    SpUtils.setDgutUserInfo(entity)
                    // These rows switch to the sign-in server's type and org in place of the app
                    // server's dgutType and deptName.
                    txt_type.text = "身份：${entity.type}"
                    txt_dept.text = "部门：${entity.org}"
                }

                // Failures here are silent, and the rows keep whatever they showed.
                override fun onError(error: String?, code: Int?) {
                }
            })
    }

    override fun initEvent() {
        iv_back.singleClick { finish() }
    }
}
