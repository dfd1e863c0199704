/*
 * Runs the "my" profile tab: setup sizes the status-bar spacer, picks the background and the
 * student section from the cached user's dgutType, and wires click handlers that open screens or
 * web pages. Data flows through the presenter: initData asks for the user profile and the
 * pending-task count, and the presenter answers through the MyContract.View callbacks below, which
 * fill views and cache the user in SpUtils. The pending count is asked for again on every onResume
 * and whenever the fragment is shown after being hidden. logout posts the stored token to a remote
 * endpoint and then clears the local login.
 */
package com.renmeria.module_main.fragment

import android.annotation.SuppressLint
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.event.LoginSuccessEvent
import com.renmeria.lib_common.http.api.ApiConstant
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.glideLoad
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.HttpUtil
import com.renmeria.lib_common.util.IntentUtil
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.AppListActivity
import com.renmeria.module_main.activity.MyTaskActivity
import com.renmeria.module_main.activity.SettingActivity
import com.renmeria.module_main.activity.UserCardActivity
import com.renmeria.module_main.activity.UserInfoActivity
import com.renmeria.module_main.activity.lost.activity.MyLostActivity
import com.renmeria.module_main.adapter.AppCollectAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.DgutPayBean
import com.renmeria.module_main.bean.MainBean
import com.renmeria.module_main.bean.WeatherBean
import com.renmeria.module_main.mvp.contract.MyContract
import com.renmeria.module_main.mvp.presenter.MyPresenter
import com.renmeria.module_main.util.AppSkipUtils
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_my.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

import unnamed.BaseMvpFragment
import unnamed.HttpManager

class MyFragment : BaseMvpFragment<MyContract.Model, MyContract.View, MyContract.Presenter>(), MyContract.View {

    /**
     * Built on first use, which is when initEvent attaches the click listener; that listener casts
     * each item to MainBean.MainAppDTO, so any other item type would throw.
     */
    private val mAdapter by lazy { createAdapter() }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_my
    }

    private fun createAdapter(): AppCollectAdapter {
        return AppCollectAdapter()
    }

    override fun initView(view: View) {
        // Sets the spacer to the system status-bar height so the content below starts under the
        // bar.
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
    }

    override fun initEvent(view: View) {
        // getUserInfo() can return null, for example before any profile is cached; the safe call
        // then keeps the layout's default background.
        if (SpUtils.getUserInfo()?.dgutType == "教职工") {
            img_bg_my.setBackgroundResource(com.renmeria.lib_base_ui.R.mipmap.bg_my_jzg)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            AppSkipUtils.getInstance().skip(mAdapter.data[position] as MainBean.MainAppDTO)
        }
        img_set.singleClick {
            SettingActivity.start(requireContext())
        }
        layout_user.singleClick {
            UserInfoActivity.start(requireContext())
        }
        txt_collect.singleClick {
            AppListActivity.start(requireContext(), "我的收藏")
        }
        txt_info.singleClick {
            UserInfoActivity.start(requireContext())
        }
        txt_about.singleClick {
            UserCardActivity.start(requireContext())
        }
        //待处理
        layout_task_wait.singleClick {
            // The second argument picks which list MyTaskActivity opens, matching the labels
            // above: 0, 1 and 2.
            MyTaskActivity.start(requireContext(),0)
        }
        //已完成
        layout_task_over.singleClick {
            MyTaskActivity.start(requireContext(),1)
        }
        //已申请
        layout_task_apply.singleClick {
            MyTaskActivity.start(requireContext(),2)
        }
        //失物招领
        txt_lost.singleClick {
            MyLostActivity.start(requireContext())
        }
        //校园网自助服务系统
        layout_net.singleClick {
            // Parses a fixed app entry from an inline JSON literal, so this shortcut goes through
            // the same AppSkipUtils.skip path as a collected app; appClickType and appClickTag in
            // the literal decide where it leads.
            val mainBean = GsonUtils.fromJson(
                """{"ability":null,"appClickTag":"{\"appId\":\"YOUR_MINI_PROGRAM_ID\"}","appClickType":2,"appKey":null,"appSecret":null,"clickCount":52096.0,"createBy":"user01","createTime":"2023-04-20 10:18:05","delFlag":0.0,"deptId":null,"deptName":null,"efficientEndDate":null,"efficientStartDate":null,"icon":"https://aiapp.campus.example/dev-api/profile/upload/2023/04/25/icon_校园网自助服务系统_20230425175010A054.png","id":49,"isEdit":false,"more":false,"name":"校园网自助服务系统","nameSub":null,"random":null,"remark":null,"sort":11.0,"status":1.0,"type":",1","updateBy":"user02","updateTime":"2026-04-01 23:39:22","whiteIps":null}""",
                MainBean.MainAppDTO::class.java
            )
            AppSkipUtils.getInstance().skip(mainBean)
        }
        //邮箱
        layout_weather.singleClick {
            WebViewActivity.start(requireContext(), "https://mail.campus.example")
        }
        txt_logout.singleClick {
            // logout() runs only when the user confirms the dialog; dismissing it does nothing.
            XPopup.Builder(requireContext()).asConfirm("温馨提示", "确定退出登录吗？") {
                logout()
            }.show()
        }
        //我的学管
        ll_my_student_worker.singleClick {
            WebViewActivity.start(requireActivity(), "https://stu.campus.example/xgb/")
        }
        // Reads the cached user once at setup, so a type delivered later by getUserInfo only takes
        // effect when this view is set up again; with no cached user the section keeps its layout
        // visibility.
        SpUtils.getUserInfo()?.let {
            if (it.dgutType != "教职工") {
                mcMyStu.visibility = View.VISIBLE
            } else {
                mcMyStu.visibility = View.GONE
            }
        }

    }

    override fun initData() {
        presenter.getUserInfo()
        val map = HashMap<String, String>()
        map["pageNumber"] = "1"
        map["pageSize"] = "20"
        presenter.getWaitTaskInfo(1)
    }

    override fun getWeatherInfo(data: WeatherBean) {
        // For example, weather "晴", winddirection "东" and windpower "3" show as "晴 东风 3级".
        txt_weather_content1.text = "${data.weather} ${data.winddirection}风 ${data.windpower}级"
        txt_weather_content2.text = "当前气温：${data.temperature}℃"
    }

    override fun getWeatherInfoError(msg: String) {
        showToast(msg)
    }

    override fun getWaitTaskInfo(data: Int) {
        // A count of 0 or less hides the badge and leaves its old text; 5 shows it with "5".
        txt_dot_wait.visibility = if (data > 0) View.VISIBLE else View.GONE
        if (data > 0) {
            txt_dot_wait.text = "${data}"
        }
    }

    /**
     * Switching tabs with show/hide calls this method but not onResume, so both refresh the badge.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            presenter.getWaitTaskInfo(1)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.getWaitTaskInfo(1)
    }

    /**
     * 调用接口退出登录
     **/
    fun logout() {
        //退出登录
        val map = HashMap<String, Any>()
        map["appId"] = "YOUR_APP_ID"
        map["token"] = SpUtils.dgutToken
        // Taken now: the answer may come after the user has left this screen.
        val activity = requireActivity()
        // On an IOException the local login is still cleared and the login screen opened; a
        // response with a non-success status leaves the user logged in.
        HttpUtil.doPostAsync("https://auth.campus.example/authserver/mobile/logout", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LoginSuccessEvent.logout()
                IntentUtil.gotoLoginDgutActivity(true, activity)
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing releases the body; isSuccessful reads only the status code, which stays
                // available after closing.
                response.close()
                if (response.isSuccessful) {
                    LoginSuccessEvent.logout()
                    IntentUtil.gotoLoginDgutActivity(true, activity)
                }
            }
        })
    }

    override fun createPresenter(): MyContract.Presenter {
        return MyPresenter()
    }

    override fun getUserInfo(data: UserInfoBean) {
        // The view names, job and account name come straight from the response; with a null dept
        // the job text keeps whatever it showed before.
        txt_user_name.text = data.nickName
        data.dept?.let {
            txt_user_job.text = it.deptName
        }
        txt_user_xgz.text = data.userName
        // Caching here is what the next initEvent reads to choose the background and the student
        // section.
        SpUtils.setUserInfo(data)
        // The avatar is a server path joined to the base URL with CONTEXT_URL ("dev-api") between them. No
        // separator is added, so each piece must carry its own slashes.
        img_photo.glideLoad(
            url = ApiConstant.url + ApiConstant.CONTEXT_URL + data.avatar,
            loadingDraw = com.renmeria.lib_base_ui.R.mipmap.img_default_photo,
            errorDraw = com.renmeria.lib_base_ui.R.mipmap.img_default_photo,
            isCircle = true
        )
    }

    /**
     * Wallet data delivered by the presenter is accepted but not shown.
     */
    override fun getWalletInfo(data: DgutPayBean) {
    }

    @SuppressLint("CheckResult")
    private fun getData() {
        // Sends the stored token as the config key and only logs the returned entity; the loading
        // and error callbacks are empty, so failures are silent.
        HttpManager.getInstance().createApi(ApiService::class.java)
            .configKey(SpUtils.dgutToken)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String, entity: String) {
                    Log.e("TAG", "获取到地址${entity}")
                }

                override fun onError(error: String, code: Int?) {
                }
            })
    }

}
