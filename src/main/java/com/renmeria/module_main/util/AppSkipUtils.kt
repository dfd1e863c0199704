/*
 * Routes an app tile to a web page, a WeChat mini program or an in-app screen by appClickType,
 * using the current top activity as context. A missing top activity or appClickTag does nothing.
 * So does any type or page name that is not matched.
 */
package com.renmeria.module_main.util

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.activity.schedule.TeacherScheduleActivity
import com.renmeria.module_main.bean.MainBean
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Opens an app tile by its appClickType (see [MainBean.MainAppDTO]). */
class AppSkipUtils {
    companion object {
        const val TYPE_WEB = 1
        const val TYPE_MINI_PROGRAM = 2
        const val TYPE_PAGE = 3
        /**
         * Created eagerly with the companion object; getInstance always returns this one object.
         */
        private val instance = AppSkipUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    fun skip(app: MainBean.MainAppDTO) {
        val context = ActivityUtils.getTopActivity() ?: return
        val tag = app.appClickTag ?: return
        when (app.appClickType) {
            TYPE_WEB -> WebViewActivity.startApp(context, tag, app.id)
            TYPE_MINI_PROGRAM -> {
                val wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID")
                // Without WeChat installed, only a toast is shown; otherwise a launch request for
                // the release version of the mini program is sent.
                if (!wxApi.isWXAppInstalled) {
                    ToastUtils.showShort("此应用为微信小程序，请先安装微信")
                } else {
                    val req = WXLaunchMiniProgram.Req()
                    // appId and path are read from the tag's JSON, and the appId goes into the
                    // request's userName.
                    req.userName = JsonUtils.getString(tag, "appId")
                    req.path = JsonUtils.getString(tag, "path")
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    wxApi.sendReq(req)
                }
            }
            TYPE_PAGE -> when (tag) {
                "TeacherScheduleActivity" -> TeacherScheduleActivity.start(context)
            }
        }
    }
}
