/*
 * Runs the launch screen and decides where the app goes next. initData fires two config requests
 * whose results only update stored flags and are not waited for. It then either asks for a strong
 * biometric check, when that flag is set, or goes straight to getBannerData. getBannerData shows
 * the privacy popup on a first launch; otherwise, after a one-second delay, it shows a countdown
 * banner or calls skip, which opens the main or login screen by whether a token is stored. One
 * timer is shared by the countdown, its click handlers and onDestroy.
 */
package com.renmeria.module_main

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.renmeria.lib_base_ui.R as BaseUiR
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.glideLoad
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.MainActivity
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.StartImgBean
import com.renmeria.module_main.popup.PrivatePopup
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

class LauncherActivity : BaseMvpViewActivity() {
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_launcher
    }


    /**
     * Cancelled by the skip label, the banner image, the end of the countdown and onDestroy; a
     * cancelled Timer cannot be scheduled again.
     */
    private val timer = Timer();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initEvent() {

    }

    override fun initData() {
        HttpManager.getInstance()
            .createApi(ApiService::class.java).getConfigValue("gray_app")
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String?>() {
                override fun onLoadingStart() {

                }

                override fun onLoadingFinish() {

                }

                override fun onCompleted(msg: String?, entity: String?) {
                    // Anything other than exactly "true", including null, stores false.
                    SpUtils.grayApp = entity == "true"
                }

                override fun onError(error: String?, code: Int?) {
                    // A failed gray config request keeps the stored flag; the biometric or banner
                    // flow below goes on.
                }
            })

        HttpManager.getInstance()
            .createApi(ApiService::class.java)
            .getFestivalType()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String?>() {
                override fun onLoadingStart() {

                }

                override fun onLoadingFinish() {

                }

                override fun onCompleted(msg: String?, entity: String?) {
                    // A null body keeps the stored value, which defaults to "0".
                    if (entity != null) {
                        SpUtils.festivalType = entity
                    }
                }

                override fun onError(error: String?, code: Int?) {

                }
            })

        // With biometric set, the banner flow starts only after a successful check; an error logs
        // out instead.
        if (SpUtils.biometric)
            checkBiometric()
        else
            getBannerData()
    }

    private fun getBannerData() {
        HttpManager.getInstance()
            .createApi(ApiService::class.java).getStartImg()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<StartImgBean?>() {
                override fun onLoadingStart() {

                }

                override fun onLoadingFinish() {

                }

                override fun onCompleted(msg: String?, entity: StartImgBean?) {
                    // firstApp defaults to true, so a fresh install sees the popup, which back and
                    // outside taps do not close. When PrivatePopup calls the lambda, firstApp is
                    // cleared so the popup is not shown again, QbSdk is set up, and the launcher
                    // hands over to ReferralActivity instead of going through skip.
                    if (SpUtils.firstApp)
                        XPopup.Builder(this@LauncherActivity).dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(PrivatePopup(this@LauncherActivity) {
                                SpUtils.firstApp = false
                                initQb()
                                ActivityUtils.startActivity(ReferralActivity::class.java)
                                finish()
                            })
                            .show()
                    else {
                        val handler = Handler()
                        // The one-second wait starts only after the banner request answers, so a
                        // slow request adds to it.
                        handler.postDelayed(Runnable {
                            // A launcher that was left during the delay does nothing.
                            if (isDestroyed) return@Runnable
                            // An empty body means no banner, so the launcher moves on at once.
                            if (entity == null) {
                                skip()
                            } else {
                                showBanner(entity)
                            }
                        }, 1000)
                    }
                }

                // On failure the first-launch branch matches onCompleted; otherwise skip runs with
                // no delay and no banner.
                override fun onError(error: String?, code: Int?) {
                    if (SpUtils.firstApp)
                        XPopup.Builder(this@LauncherActivity).dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(PrivatePopup(this@LauncherActivity) {
                                SpUtils.firstApp = false
                                initQb()
                                ActivityUtils.startActivity(ReferralActivity::class.java)
                                finish()
                            })
                            .show()
                    else
                        skip()
                }
            })
    }

    private fun showBanner(entity: StartImgBean) {
        findViewById<TextView>(R.id.txt_skip).setOnClickListener {
            timer.cancel()
            skip()
        }
        // The image opens the link only when skipUrl is non-empty. skip starts the next screen
        // before WebViewActivity, so the web page sits on top and going back from it lands on that
        // screen, not on the finished launcher.
        entity.skipUrl?.let {
            if (it.length > 0) {
                findViewById<ImageView>(R.id.img).singleClick {
                    timer.cancel()
                    skip()
                    WebViewActivity.start(this,it)
                }
            }
        }
        findViewById<View>(R.id.view_status_bar).layoutParams.height = BarUtils.getStatusBarHeight()
        findViewById<ImageView>(R.id.img).glideLoad(entity.img, BaseUiR.mipmap.bg_start)
        findViewById<TextView>(R.id.txt_skip).visibility = View.VISIBLE
        // The task runs at once and then every 1000 ms, and the first run already decrements: with
        // second = 3 the label shows "跳过 2" immediately, 1 a second later, and 0 after two
        // seconds, when skip runs. A second of 0 or less skips on the first run.
        var second = entity.second
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so counting and view updates go
                // through the main thread.
                runOnUiThread {
                    second -= 1
                    findViewById<TextView>(R.id.txt_skip).text = "跳过 $second"
                    if (second <= 0) {
                        timer.cancel()
                        skip()
                    }
                }
            }
        }, 0, 1000)
    }

    private fun skip() {
        // Any non-empty stored token counts as logged in; the launcher finishes on both branches
        // so back does not return to it.
        if (SpUtils.token.length > 0) {
            ActivityUtils.startActivity(MainActivity::class.java)
            finish()
        } else {
            ActivityUtils.startActivity(DgutLoginActivity::class.java)
            finish()
        }
    }

    /**
     * Called here only from the privacy popup's accept path. The settings, listener and download
     * rule are set before initX5Environment starts loading; the listener and init callback only
     * log progress and success or failure.
     */
    fun initQb() {
        val map: MutableMap<String, Any?> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.setCoreMinVersion(45912)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(stateCode: Int) {
                Log.e("TAG", "onDownloadFinished: $stateCode")
            }

            override fun onInstallFinish(stateCode: Int) {
                Log.e("TAG", "onInstallFinished: $stateCode")
            }

            override fun onDownloadProgress(progress: Int) {
                Log.e("TAG", "Core Downloading: $progress")
            }
        })
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            override fun onViewInitFinished(b: Boolean) {
                if (b)
                    Log.e("TAG", "TBS加载成功")
                else
                    Log.e("TAG", "TBS加载失败")
            }
        })
    }

    private fun checkBiometric() {
        val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Any error ends in logout and the login screen; with the androidx prompt this
                // includes tapping the negative button or cancelling.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    SpUtils.logout()
                    ActivityUtils.startActivity(DgutLoginActivity::class.java)
                    finishActivity()
                }


                // A successful check carries on into the normal banner flow.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    getBannerData()
                    super.onAuthenticationSucceeded(result)
                }
            })
        // Only strong biometrics are accepted, and this mode needs a negative button text.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("安全验证")
            .setNegativeButtonText("使用密码登录")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so its tasks cannot call skip after the activity is destroyed.
        timer.cancel()
    }

}
