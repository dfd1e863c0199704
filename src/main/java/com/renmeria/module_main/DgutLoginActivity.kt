/*
 * Signs a user in to a campus account by driving the campus sign-in page inside a hidden-state
 * WebView, then trades the resulting code for a campus token and an app token. Pressing the login
 * button loads the authorize page, where onPageFinished fills in the typed account and password
 * and clicks submit. shouldOverrideUrlLoading catches the redirect that carries the code and
 * passes it to getToken. The calls then run in a fixed chain: getToken posts a signed request for
 * the campus token, login exchanges that token for the app token, and getUserInfo stores the
 * profile and opens MainActivity. isLoginLoading is shared by the two WebView callbacks to tell
 * whether the page just loaded is the answer to a submitted form.
 */
package com.renmeria.module_main

import android.annotation.SuppressLint
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.provider.AgreementUtils
import com.renmeria.lib_common.util.HttpUtil
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.activity.MainActivity
import com.renmeria.module_main.api.ApiService
import com.renmeria.lib_common.bean.LoginBean
import com.en.httputil.helper.RxHelper
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.IOException
import java.security.MessageDigest

import kotlinx.android.synthetic.main.activity_start.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

class DgutLoginActivity : BaseMvpViewActivity() {

    /**
     * The layout supplies every view used here, including the web WebView, the account and
     * password fields, the checkbox and the login button.
     */
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_start
    }


    /**
     * Set to true right after the form is submitted, so that the next finished page is checked for
     * an error message. It is cleared when that check runs or when the code redirect arrives.
     */
    private var isLoginLoading = false
    /**
     * Tracks whether the password field currently shows plain text; each click on the eye icon
     * flips it.
     */
    private var showPassword = false

    /**
     * Base address of the sign-in server; the login button appends /mobile/auth and the app id to
     * it.
     */
    private val oauthUrl = "https://auth.campus.example/authserver"

    /**
     * Sent as appId and also used as the first part of the string that is hashed into the sign in
     * getToken.
     */
    private val oauthAppId = "YOUR_APP_ID"

    /**
     * Never sent itself; it only takes part in the hash that forms the sign.
     */
    private val oauthSecretKey = "YOUR_SECRET_KEY"


    /**
     * Runs before the login button can load anything, so the WebView client below is in place for
     * the first page.
     */
    override fun initData() {
        // The cache is cleared here and again below, and cacheMode is LOAD_NO_CACHE, so each
        // attempt fetches a fresh sign-in page and does not reuse an old form or session page.
        QbSdk.clearAllWebViewCache(this, true);
        val settings: WebSettings = findViewById<WebView>(R.id.web).settings
        //设置支持js
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置是否支持放大缩小
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        //是否支持视窗显示
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)
        settings.setAppCacheEnabled(true)
        //应用可以有数据库
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        //应用缓存最大尺寸
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Local file access is turned off entirely; the WebView only loads the remote sign-in
        // pages.
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setAllowFileAccess(false)
        findViewById<WebView>(R.id.web).clearCache(true)
        findViewById<WebView>(R.id.web).webViewClient =
            object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.e("TAG", "加载地址哈哈哈$url")
                    // The server ends the sign-in with a redirect to a page whose fragment holds
                    // the code. The app intercepts it instead of loading it.
                    if (url!!.contains("/mobile/default.html#mobile_code=")) {
                        isLoginLoading = false
                        // Takes the text after the marker. For example,
                        // ".../mobile/default.html#mobile_code=abc123" yields "abc123".
                        val code = url.split("/mobile/default.html#mobile_code=")[1]
                        getToken(code)
                        // Returning true stops the WebView from loading the redirect target.
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }


                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (isLoginLoading) {
                        isLoginLoading = false
                        // evaluateJavascript hands back the result JSON-encoded, so a message such
                        // as Wrong password arrives wrapped in double quotes. The quotes are
                        // stripped before the emptiness test and before the toast.
                        view?.evaluateJavascript("document.getElementById('alert-box').innerText") {
                            // "null": the page has no alert box, so the sign-in goes on.
                            if (it == "null") return@evaluateJavascript
                            if (!TextUtils.isEmpty(it.replace("\"", ""))) {
                                toast(it.replace("\"", ""))
                            }
                            // The dialog is dismissed only when an alert box was found, empty or
                            // not. On a successful submit it stays up until the token chain
                            // finishes.
                            dismissLoadingDialog()
                        }
                    }

                    // This block fires for the sign-in form page. It copies the two fields into
                    // the page's inputs, then ticks remember-me, then clicks submit. This order
                    // matters, because the click must come after the values are set.
                    if (url!!.contains("login_type=mobileLogin")) {
                        // values are passed as quoted JS string literals
                        view?.evaluateJavascript(
                            "document.getElementById('username').value=${
                                JSONObject.quote(
                                    findViewById<EditText>(
                                        R.id.edt_account
                                    ).text.toString()
                                )
                            }; document.getElementById('password').value=${
                                JSONObject.quote(
                                    findViewById<EditText>(
                                        R.id.edt_password
                                    ).text.toString()
                                )
                            };",
                            null
                        )
                        // evaluateJavascript calls on one WebView run in the order they are made,
                        // so the submit below sees these values.
                        view?.evaluateJavascript(
                            "document.getElementById('rememberMe').checked=true;",
                            null
                        )
                        view?.evaluateJavascript(
                            "document.getElementById('login_submit').click();",
                            null
                        )

                        // Arms the error check for the page that the submit produces.
                        isLoginLoading = true
                    }
                }
            }
    }


    /**
     * Runs once per sign-in, when the redirect hands over the code.
     */
    private fun getToken(code: String) {
        val instance = MessageDigest.getInstance("MD5")
        // The sign is Base64 of the MD5 of appId + code + secret, in that order and as UTF-8
        // bytes. The 16-byte digest always encodes to 24 characters, ending in "==".
        val digest = instance.digest((oauthAppId + code + oauthSecretKey).toByteArray())
        val sign = EncodeUtils.base64Encode2String(digest)
        val map = HashMap<String, Any>()
        map["appId"] = oauthAppId
        map["code"] = code
        map["sign"] = sign
        Log.d("TAG", "$oauthAppId$code///$sign")
        // Network failures and empty-token replies end the chain here; the dialog is dismissed on
        // the UI thread in both cases.
        HttpUtil.doPostAsync(
            "https://auth.campus.example/authserver/mobile/getTokenByCode",
            map,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    //失败
                    runOnUiThread { dismissLoadingDialog() }
                    toast("网络请求失败")
                }

                override fun onResponse(call: Call, response: Response) {
                    //成功
                    response.body()?.let {
                        // string() consumes the body, so it is read exactly once and parsed into
                        // LoginBean.
                        val bean = GsonUtils.fromJson(it.string(), LoginBean::class.java)
                        if (bean.token.isNotEmpty()) {
                            // Saves the campus token, because logout needs it later to end the
                            // server session.
                            SpUtils.dgutToken = bean.token
                            // Stores the current time as epoch milliseconds in text form,
                            // recording when this token was obtained.
                            SpUtils.lastGetDgutToken = System.currentTimeMillis().toString()
                            login(bean.token)
                        } else {
                            runOnUiThread { dismissLoadingDialog() }
                            toast(bean.errMsg)
                        }
                    }
                }
            }
        )
    }


    /**
     * 登陆
     */
    private fun login(token: String) {
        // The campus token is the only parameter. getBody turns the map into the request body that
        // the app's login endpoint expects.
        val paramsMap = HashMap<String, Any>()
        paramsMap["token"] = token
        val body = getBody(paramsMap)
        HttpManager.getInstance()
            .createApi(
                ApiService::class.java
            )
            .login(body)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String?>() {
                override fun onCompleted(msg: String?, entity: String?) {
                    // A null entity ends the chain silently. onLoadingFinish still dismisses the
                    // dialog.
                    if (entity == null) {
                        return
                    }
                    // The app token is stored before getUserInfo runs, so that request is made
                    // after the new token is in SpUtils.
                    SpUtils.token = entity
                    getUserInfo()
                }

                override fun onError(error: String?, code: Int?) {
                    toast(error)
                    // If the app rejects the campus token, the campus session is ended as well, so
                    // the next attempt starts from the sign-in form.
                    logout()
                }

                override fun onLoadingStart() {}
                override fun onLoadingFinish() {
                    dismissLoadingDialog()
                }
            })
    }


    //获取用户信息
    private fun getUserInfo() {
        HttpManager.getInstance()
            .createApi(
                ApiService::class.java
            )
            .getUserInfo()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<UserInfoBean?>() {
                override fun onCompleted(msg: String?, entity: UserInfoBean?) {
                    if (entity == null) {
                        return
                    }
                    // The typed account and password are saved here, only after a full sign-in,
                    // and initEvent reads them back to prefill the fields.
                    SPUtils.getInstance().put("account", edt_account.text.toString())
                    SPUtils.getInstance().put("password", edt_password.text.toString())
                    SpUtils.setUserInfo(entity)
                    ActivityUtils.startActivity(MainActivity::class.java)
                    // Finishing removes this screen, so back from MainActivity does not return to
                    // the sign-in form.
                    finish()
                }

                override fun onError(error: String?, code: Int?) {
                    toast(error)
                }
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {
                    dismissLoadingDialog()
                }
            })
    }


    /**
     * 退出登录到网站
     */
    fun logout() {
        // Sends the stored campus token with the app id and ignores both failure and content. The
        // response is closed so its connection is released.
        val map = HashMap<String, Any>()
        map["appId"] = "YOUR_APP_ID"
        map["token"] = SpUtils.dgutToken
        HttpUtil.doPostAsync("https://auth.campus.example/authserver/mobile/logout", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    override fun onBackPressed() {
        // Back first walks the WebView's page history; only when there is no earlier page does it
        // close the screen.
        if (findViewById<WebView>(R.id.web) != null) {
            if (findViewById<WebView>(R.id.web)!!.canGoBack()) {
                findViewById<WebView>(R.id.web)!!.goBack() // goBack()表示返回Webview的上一页面
                return
            }
        }
        finish()
    }

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun initEvent() {
        // Prefills from the values that getUserInfo saved after the last successful sign-in.
        edt_account.setText(SPUtils.getInstance().getString("account"))
        edt_password.setText(SPUtils.getInstance().getString("password"))

        val sp = SpannableStringBuilder()
        val ss = "我已阅读并同意《用户协议》和《隐私政策》"
        sp.append(ss)
        // The text has two bracketed titles of 6 characters each, brackets included. The first
        // runs from index 7 to 13 and opens the user agreement.
        var index = ss.indexOf("《")
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementUtils.getInstance()
                    .getAgreementUrl(
                        "agreement_user"
                    ) { url, _ -> WebViewActivity.start(this@DgutLoginActivity, url) }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(com.renmeria.lib_base_ui.R.color.color_11A66a)
                ds.isUnderlineText = false
            }
        }, index, index + 6, 0)
        // lastIndexOf finds the second bracket at index 14, so this span covers 14 to 20 and opens
        // the privacy policy.
        index = ss.lastIndexOf("《")
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementUtils.getInstance()
                    .getAgreementUrl(
                        "agreement_private"
                    ) { url, _ -> WebViewActivity.start(this@DgutLoginActivity, url) }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(com.renmeria.lib_base_ui.R.color.color_11A66a)
                ds.isUnderlineText = false
            }
        }, index, index + 6, 0)
        // ClickableSpan only reacts to taps when the TextView uses LinkMovementMethod.
        txt_agreement.movementMethod = LinkMovementMethod.getInstance()
        txt_agreement.setText(sp, TextView.BufferType.SPANNABLE)



        edt_account.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit of either field re-runs setLoginState, so the button tracks the current
            // content.
            override fun afterTextChanged(s: Editable?) {
                s?.let { setLoginState() }
            }
        })

        edt_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let { setLoginState() }
            }
        })

        img_show_password.setOnClickListener {
            showPassword = !showPassword
            if (showPassword) {
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end after the transformation changes.
            edt_password.setSelection(edt_password.text.toString().length)
            img_show_password.setImageResource(
                if (showPassword) com.renmeria.lib_base_ui.R.mipmap.ic_password_no else com.renmeria.lib_base_ui.R.mipmap.ic_password_yes
            )
        }


        txt_forget.singleClick {
            WebViewActivity.start(
                this,
                "https://auth.campus.example/retrieve-password/passwordMobile/index.html#/home"
            )
        }

        txt_activate.singleClick {
            WebViewActivity.start(
                this,
                "https://auth.campus.example/retrieve-password/activationMobile/index.html?t=1684374567587&service=https%3A%2F%2Fauth.campus.example%2Fauthserver%2Foauth2.0%2FcallbackAuthorize%3Fclient_id%3DYOUR_CLIENT_ID%26redirect_uri%3Dhttps%253A%252F%252Ftxl.campus.example%252Fcampus%252Fauthorize%26response_type%3Dcode%26client_name%3DCasOAuthClient#/home"
            )
        }


        // Ticking or unticking the agreement box also re-checks whether login is allowed.
        cb.setOnCheckedChangeListener { buttonView, isChecked -> setLoginState() }


        // Starts disabled until setLoginState sees both fields filled and the box ticked.
        btn_login.isEnabled = false
        btn_login.singleClick {
            showLoadingDialog("登录中")
            // Loading this page starts the WebView chain. onPageFinished fills and submits the
            // form, and the redirect then triggers getToken.
            findViewById<WebView>(R.id.web).loadUrl(HttpManager.local("${oauthUrl}/mobile/auth?appId=${oauthAppId}"))

        }
    }

    /**
     * 设置登陆按钮状态
     */
    private fun setLoginState() {
        // Both fields are trimmed, so input of spaces only counts as empty. The button is enabled
        // and turned green only when both fields have text and the agreement box is checked;
        // otherwise it is disabled and grey.
        var isAble =
            edt_account.text.toString().trim().isNotEmpty() && edt_password.text.toString().trim()
                .isNotEmpty() && cb.isChecked
        btn_login.isEnabled = isAble
        btn_login.setBackgroundResource(
            if (isAble) com.renmeria.lib_base_ui.R.drawable.shape_25_11a66a else com.renmeria.lib_base_ui.R.drawable.shape_25_eeeeee
        )
    }
}
