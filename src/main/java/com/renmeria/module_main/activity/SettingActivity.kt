/*
 * Builds the settings screen. initData fills the title, the status-bar spacer, the version labels,
 * the cache size and the visibility of the account-removal row from stored preferences, and
 * initEvent then wires a click handler to each row. Confirmations go through XPopup dialogs, and
 * both account removal and plain logout end in logout, which posts the stored token and opens the
 * login screen. The fingerprint switch mirrors SpUtils.biometric and writes it back only after a
 * successful strong-biometric prompt. initEvent compares against the new-version label text that
 * initData writes, so initData must run first.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.renmeria.lib_common.event.LoginSuccessEvent
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.HttpUtil
import com.renmeria.lib_common.util.IntentUtil
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/**
 * 设置界面
 */
class SettingActivity : BaseMvpViewActivity() {

    companion object {
        /**
         * Starts the screen with a plain intent carrying no extras and no added flags, so an
         * Activity context is the expected caller.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_setting

    override fun initData() {
        findViewById<TextView>(R.id.tv_tab_title).text = "设置"
        // Sizes the spacer view to the status bar height so the custom title row is not drawn
        // beneath the status bar.
        findViewById<View>(R.id.view_status_bar).layoutParams.height = BarUtils.getStatusBarHeight()
        // The label text comes from the stored newApk flag, and initEvent later matches this exact
        // text.
        findViewById<TextView>(R.id.txt_new_version).text =
            if (SpUtils.newApk) "发现新版本" else "已是最新版本"
        findViewById<TextView>(R.id.txt_version_name).text =
            "V${AppUtils.getAppVersionName()}"
        // Blankj FileUtils.getSize returns an already formatted size string for the cache
        // directory, which is shown as it is.
        var size = FileUtils.getSize(PathUtils.getInternalAppCachePath())
        findViewById<TextView>(R.id.txt_cache).text = size
        // Because && short-circuits, getUserInfo() is read only when logoutBtn is true, and its !!
        // assertion throws there if no user is stored.
        findViewById<TextView>(R.id.txt_logout_off).visibility =
            if (SpUtils.logoutBtn && SpUtils.getUserInfo()!!.userName == "user01") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.txt_logout_off).singleClick {
            XPopup.Builder(this).asConfirm("温馨提示", "确定注销账号吗？注销之后不可登录此系统") {
                logoutOff()
            }.show()
        }
    }

    /**
     * 注销账号
     */
    private fun logoutOff() {
        // The accountOff request is composed with RxHelper.io_main before subscribing. Failures
        // show their error text as a toast, and the empty loading callbacks mean no progress
        // indicator appears.
        HttpManager.getInstance().createApi(ApiService::class.java).accountOff()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String?, entity: Any?) {
                    // After the account is removed, logout revokes the token on the auth server
                    // and ends the session here.
                    logout()
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                }

                override fun onLoadingFinish() {
                }

                override fun onLoadingStart() {
                }
            })
    }


    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).singleClick {
            finish()
        }
        findViewById<TextView>(R.id.txt_logout).singleClick {
            XPopup.Builder(this).asConfirm("温馨提示", "确定退出登录吗？") {
                logout()
            }.show()
        }
        if (findViewById<TextView>(R.id.txt_new_version).text.toString() == "发现新版本") {
            findViewById<RelativeLayout>(R.id.layout_new_version).singleClick {
            }
        }
        findViewById<RelativeLayout>(R.id.layout_safe).singleClick {
            OpinionActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.layout_update).singleClick {
            ApkUpdateListActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.layout_agreement).singleClick {
            AgreementListActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.layout_opinion).singleClick {
            OpinionActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.layout_cache).singleClick {
            XPopup.Builder(this).asConfirm("温馨提示", "确定清空缓存吗？") {
                // The whole internal cache directory is deleted, and the label is then set to a
                // fixed zero text instead of measuring the directory again.
                FileUtils.delete(PathUtils.getInternalAppCachePath())
                showToast("清空缓存成功")
                findViewById<TextView>(R.id.txt_cache).text = "0.00MB"
            }.show()
        }
        // The fingerprint row is shown only when canAuthenticate returns BIOMETRIC_SUCCESS for strong
        // biometrics; otherwise no prompt or switch listener is set up.
        if (selectBiometric() == BiometricManager.BIOMETRIC_SUCCESS) {
            findViewById<RelativeLayout>(R.id.layout_zw).visibility = View.VISIBLE
            // The switch is set to the stored value before its listener is attached, so this
            // initial state starts no prompt.
            findViewById<Switch>(R.id.sw_zw).isChecked = SpUtils.biometric
            // Callbacks run on the main executor, so they can update views directly.
            val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                object : BiometricPrompt.AuthenticationCallback() {
                    //生物识别错误
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        // Only a permanent lockout shows its message; other errors just reset the switch.
                        if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                            showToast(errString.toString())
                        }
                        //开关恢复为已保存的状态
                        findViewById<Switch>(R.id.sw_zw)?.let {
                            it.isChecked = SpUtils.biometric
                        }
                    }

                    //生物识别成功
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        // At this point the switch already shows the position the user picked, so
                        // saving it stores the verified choice. Later toggles are compared against
                        // this new value.
                        SpUtils.biometric = findViewById<Switch>(R.id.sw_zw).isChecked
                        super.onAuthenticationSucceeded(result)
                    }
                })
            // Only strong biometrics are allowed, which matches the check in selectBiometric. The
            // builder needs a negative button text when device credentials are not among the
            // allowed authenticators.
            val promptInfo =
                BiometricPrompt.PromptInfo.Builder().setTitle("安全验证")
                    .setNegativeButtonText("取消")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG).build()
            // Turning the switch either on or off asks for authentication, so the stored setting
            // never changes without a successful check.
            // Putting the switch back to the saved value after a failed prompt asks for nothing.
            findViewById<Switch>(R.id.sw_zw).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked != SpUtils.biometric) biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    /**
     * Returns a BiometricManager status code, such as BIOMETRIC_SUCCESS or an error for missing
     * hardware or no enrolled biometrics. initEvent enables the fingerprint row only on success.
     */
    private fun selectBiometric(): Int {
        return BiometricManager.from(this)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    fun logout() {
        // The request body carries two values: the appId and the stored dgutToken, which the auth
        // server uses to identify the session being ended.
        val params: MutableMap<String, Any?> = HashMap()
        params["appId"] = "YOUR_APP_ID"
        params["token"] = SpUtils.dgutToken
        HttpUtil.doPostAsync(
            "https://auth.example/authserver/mobile/logout",
            params,
            object : Callback {
                // Whatever the auth server answers, the session ends here and the login screen opens.
                override fun onFailure(call: Call, e: IOException) {
                    LoginSuccessEvent.logout()
                    IntentUtil.gotoLoginDgutActivity(true, this@SettingActivity)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Closing the response releases its resources. Its body is never read, so the
                    // server's answer does not change what follows.
                    response.close()
                    LoginSuccessEvent.logout()
                    IntentUtil.gotoLoginDgutActivity(true, this@SettingActivity)
                }
            }
        )
    }
}
