/*
 * Fetches the released versions and picks the one with the highest versionCode. It stores in
 * SpUtils.newApk whether that version is newer than the installed build. If so and a screen is
 * showing, a confirm popup offers the version and opens its download link with ACTION_VIEW.
 */
package com.renmeria.lib_common.provider

import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup
import com.renmeria.lib_common.bean.APPInfoBean
import com.renmeria.lib_common.http.api.ApiService
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.util.SpUtils
import unnamed.HttpManager

/** Compares the server's newest version with the app's, stores the result and offers the update. */
class AppUpdateUtils {
    companion object {
        private val instance = AppUpdateUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    fun checkUpdate() {
        HttpManager.getInstance().createApi(ApiService::class.java).getUpdateApkList()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<APPInfoBean>>() {
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}
                // Failures are silent, so newApk keeps whatever value it had before.
                override fun onError(error: String?, code: Int?) {}
                override fun onCompleted(msg: String?, entity: ArrayList<APPInfoBean>?) {
                    // maxByOrNull gives null for a null or empty list, which stores false.
                    // Example: codes 3, 5 and 4 with the app at 4 pick 5 and store true.
                    val newest = entity?.maxByOrNull { it.versionCode }
                    SpUtils.newApk = newest != null && newest.versionCode > AppUtils.getAppVersionCode()
                    val top = ActivityUtils.getTopActivity()
                    if (SpUtils.newApk && top != null) {
                        // newest is non-null here, because newApk was just set true only with a
                        // non-null newest. The listener runs only when the user confirms.
                        XPopup.Builder(top).asConfirm("发现新版本 V${newest!!.versionName}", newest.content ?: "") {
                            top.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newest.downloadUrl)))
                        }.show()
                    }
                }
            })
    }
}
