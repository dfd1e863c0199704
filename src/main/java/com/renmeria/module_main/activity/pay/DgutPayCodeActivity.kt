/*
 * Shows a campus payment QR code screen: after a login check it picks a background GIF, then
 * starts two timers, one refreshing a clock label every second and one fetching a fresh pay code
 * from the server every minute. Each fetch response stores the balance, renders the code as a QR
 * bitmap and wires a label to open a WeChat mini program. Taps on the code or the refresh row
 * restart the fetch timer, and the balance row toggles between the stored balance and a mask. Both
 * timers are cancelled when the activity is destroyed.
 */
package com.renmeria.module_main.activity.pay

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.icu.text.SimpleDateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.DgutPayBean
import com.en.httputil.helper.RxHelper
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/**
 * Screen that owns both timers and the last fetched balance; its layout comes from
 * getActivityLayoutId and its setup runs in initData.
 */
class DgutPayCodeActivity : BaseMvpViewActivity() {

    companion object{
        /**
         * Starts the screen with an explicit intent; it takes no extras, so everything shown is
         * read from SpUtils and the network.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DgutPayCodeActivity::class.java))
        }
    }



    private var codeId: String? = null

    /**
     * Built inside updateTime before the clock timer is scheduled, so the timer task can safely
     * unwrap it.
     */
    private var dateFormat: SimpleDateFormat? = null

    private var timer: Timer = Timer()

    /**
     * A java.util.Timer cannot be rescheduled once cancelled, so updateCode replaces this field
     * with a new Timer each time instead of reusing it.
     */
    private var timerCode: Timer = Timer()

    /**
     * Text of the balance from the last successful fetch; if the response carries no balance,
     * toString on null leaves the text "null".
     */
    var balance = "";

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_dgut_pay_code
    }

    override fun initEvent() {

    }


    /**
     * Sets up the views in order: status bar spacing, title, back button, login check, background,
     * user name, click handlers, and finally the two timers.
     */
    override fun initData() {
        findViewById<View>(R.id.view_status_bar).layoutParams.height = BarUtils.getStatusBarHeight()
        findViewById<TextView>(R.id.tv_tab_title).text = "莞工校园码"
        findViewById<ImageView>(R.id.iv_back).singleClick {
            finish()
        }
        // With no token, a confirm dialog that cannot be dismissed by back or outside taps closes
        // the screen on either button, and the return skips the timers so nothing is fetched.
        if (SpUtils.token.isEmpty()) {
            XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asConfirm("", "请先登录后使用",
                {
                    finish()
                },
                { finish() }).show()
            return
        }
        // The festival setting chooses among fixed GIF backgrounds; any other value, including an
        // empty one, falls through to the background chosen by user type.
        when (SpUtils.festivalType) {
            "1" -> {
                //春节
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_cj)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "2" -> {
                //五一
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_51)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "3" -> {
                //端午
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_dw)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "4" -> {
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_js)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "5" -> {
                //中秋
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_zq)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "6" -> {
                //国庆
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_gq)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "7" -> {
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_ga)
                    .into(findViewById<ImageView>(R.id.bg))
            }

            "8" -> {
                Glide.with(this)
                    .asGif()
                    .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_xq)
                    .into(findViewById<ImageView>(R.id.bg))
            }



            else -> {
                val userInfo = SpUtils.getUserInfo()
                // Uses the safe-call result, so a missing user info or type gives null, equals
                // returns false, and the default background is used.
                if (userInfo?.dgutType.equals("教职工")) {
                    Glide.with(this)
                        .asGif()
                        .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt_jzg)
                        .into(findViewById<ImageView>(R.id.bg))
                } else {
                    Glide.with(this)
                        .asGif()
                        .load(com.renmeria.lib_base_ui.R.mipmap.bg_dt)
                        .into(findViewById<ImageView>(R.id.bg))
                }


            }
        }



        SpUtils.getUserInfo()?.let {
            // Shows the nickname, two spaces, then the user name, for example "Tom  2020123".
            findViewById<TextView>(R.id.txt_nick_name).text =
                it.nickName.plus("  ${it.userName}")
        }
        // Tapping the code restarts the fetch cycle, which fetches immediately because updateCode
        // schedules with zero delay.
        findViewById<ImageView>(R.id.img_code).setOnClickListener {
            updateCode()
        }
        findViewById<LinearLayout>(R.id.layout_code_refresh).setOnClickListener {
            updateCode()
        }
        findViewById<RelativeLayout>(R.id.layout_money).setOnClickListener {
            showHideMoney()
        }
        findViewById<ImageView>(R.id.img_record).singleClick {
            DgutRecordListActivity.start(this)
        }


        // The clock starts before the first code fetch, so the time label fills in even while the
        // request is still pending.
        updateTime()
        updateCode()
    }

    private fun updateTime() {
        // 日期格式为 yyyy/MM/dd HH:mm:ss，注意区分大小写；
        dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault())

        // Zero delay and a one-second period update the label at once and then every second on the
        // timer's background thread.
        timer.schedule(object : TimerTask() {
            override fun run() {

                // The timer task runs off the main thread, so the label update is posted to the UI
                // thread.
                runOnUiThread {
                    findViewById<TextView>(R.id.txt_time).text = dateFormat!!.format(Date())
                }
            }
        }, 0, 1000)
    }

    override fun onResume() {
        super.onResume()
        // A user who is not logged in has no code to fetch; initData asks them to log in.
        if (SpUtils.token.isNotEmpty()) updateCode()
    }

    /**
     * Cancelling first keeps only one fetch schedule alive, so repeated taps do not stack up
     * several one-minute timers.
     */
    private fun updateCode() {
        timerCode.cancel()
        timerCode = Timer()
        // The first fetch runs right away and then every 60,000 ms, so the code is refreshed once
        // a minute until it is cancelled.
        timerCode.schedule(object : TimerTask() {
            override fun run() {
                getPayCode()
            }
        }, 0, 1000 * 60)
    }

    private fun getPayCodeResult() {

    }

    private fun buildQrCode(content: String): Bitmap? {
        // Converts 226 dp to pixels for both sides; on a screen with density 3 this gives a 678 ×
        // 678 bitmap.
        val width = ConvertUtils.dp2px(226f)
        val height = ConvertUtils.dp2px(226f)

        // Draws the code in the app's green on a white background with a margin of 3, using the
        // HMS scan kit's bitmap builder.
        val options = HmsBuildBitmapOption.Creator()
            .setBitmapMargin(3)
            .setBitmapColor(resources.getColor(R.color.color_11a66a))
            .setBitmapBackgroundColor(Color.WHITE)
            .create()
        return ScanUtil.buildBitmap(
            content,
            HmsScan.QRCODE_SCAN_TYPE,
            width,
            height,
            options
        )
    }

    private fun getPayCode() {
        // Clears the stored id before each request so that no earlier value remains.
        codeId = null
        // RxHelper.io_main runs the request off the main thread and delivers callbacks on it,
        // which lets onCompleted touch views directly.
        HttpManager.getInstance().createApi(ApiService::class.java)
            .getPayCode(SpUtils.dgutToken)
            .compose(RxHelper.io_main())
            .subscribe(object :
                RxHttpObserver<DgutPayBean?>() {
                override fun onCompleted(msg: String?, entity: DgutPayBean?) {
                    balance = entity?.balance.toString()

                    // Each response replaces the QR image, so the code on screen is always the
                    // latest one fetched.
                    findViewById<ImageView>(R.id.img_code).setImageBitmap(buildQrCode(entity!!.qrCode))

                    // Sets the label's click handler again on every successful fetch; each new
                    // handler replaces the one set before.
                    findViewById<TextView>(R.id.txt_top).singleClick {
                        val api = WXAPIFactory.createWXAPI(
                            ActivityUtils.getTopActivity(),
                            "WX_APP_ID_PLACEHOLDER"
                        )

                        // If WeChat is not installed the user only sees a toast; otherwise a
                        // request opens the release build of the mini program at its pay code
                        // page.
                        if (!api.isWXAppInstalled) {
                            ToastUtils.showShort("此应用为微信小程序，请先安装微信")
                        }else{
                            var req = WXLaunchMiniProgram.Req()
                            req.userName = "MINI_PROGRAM_ID_PLACEHOLDER" // 填小程序原始id
                            req.path = "/pages/payCode/dgut" // 拉起小程序页面的路径
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版

                            api.sendReq(req)
                        }

                    }
                }


                override fun onError(error: String?, code: Int?) {

                    // Stops the periodic fetch so no further requests fire behind the blocking
                    // dialog; either button then closes the screen.
                    timerCode.cancel()
                    XPopup.Builder(this@DgutPayCodeActivity).dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asConfirm("温馨提示",
                            error,
                            {
                                finish()
                            },
                            { finish() }).show()
                }

                override fun onLoadingStart() {

                }

                override fun onLoadingFinish() {

                }
            })
    }

    /**
     * Compares the label with the mask text: if it shows "**" the stored balance is shown,
     * otherwise the mask is put back, so each tap flips between the two.
     */
    private fun showHideMoney() {
        val txtZhu = findViewById<TextView>(R.id.txt_zhu)
        if (txtZhu.text.toString() == "**") {
            findViewById<TextView>(R.id.txt_zhu).text = "${balance}"
        } else {
            findViewById<TextView>(R.id.txt_zhu).text = "**"

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels both timers so their tasks stop touching this activity's views and stop starting
        // requests after it is gone.
        timer.cancel()
        timerCode.cancel()
    }
}
