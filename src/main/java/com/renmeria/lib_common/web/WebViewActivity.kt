/*
 * Hosts an in-app browser screen on the X5 WebView SDK, opened through the companion starters with
 * an HTML string, a URL, or an app URL plus appId. For html and url types, initView builds the web
 * view right away. For app type it first checks the stored unified-authentication token with
 * getDgutUserInfo, then either calls initAppWebView or falls back to initLoginData. initLoginData
 * drives the second view, web, through the sign-in page: it auto-fills saved credentials, catches
 * the redirect carrying a one-time code, and passes the code through getToken and login before the
 * visible page is built. State shared across these steps is the single webview, the two pending
 * file-chooser callbacks and isLoginLoading, which links consecutive page-finish events of the
 * sign-in page.
 */
package com.renmeria.lib_common.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmeria.lib_common.R
import com.renmeria.lib_base_ui.R as UiR
import com.renmeria.lib_common.bean.LoginBean
import com.renmeria.lib_common.http.api.ApiService
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.HttpUtil
import com.renmeria.lib_common.util.SpUtils
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.IOException
import java.security.MessageDigest

import kotlinx.android.synthetic.main.activity_web_view.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

class WebViewActivity :BaseMvpViewActivity(){

    /**
     * Single-Uri callback handed over by the older openFileChooser hook. It is answered in
     * onActivityResult before Lollipop, or with null when storage permission is denied.
     */
    private var mFileChooserCallBack4: ValueCallback<Uri>? = null
    /**
     * Array callback from onShowFileChooser, answered in onActivityResult on Lollipop and later.
     * The page's file input keeps waiting until onReceiveValue is called on it.
     */
    private var mFileChooserCallBack5: ValueCallback<Array<Uri>>? = null

    //web view
    private var webview: WebView? = null
    /**
     * Set true right after the sign-in form is auto-submitted, so the next onPageFinished of web
     * reads the page's alert box. It is cleared when that check runs or when the redirect with the
     * code is caught.
     */
    private var isLoginLoading = false

    /**
     * Load mode decided in initView from the content extra: text starting with http is loaded as a
     * URL, and anything else is rendered as HTML markup.
     */
    private val LOAD_TYPE_URL = 1
    private val LOAD_TYPE_HTML = 0
    private var mLoadType = LOAD_TYPE_URL
    /**
     * Request code matched in onActivityResult to route the picked file back to the waiting web
     * page.
     */
    private val CHOOSE_FILE_REQUEST_CODE = 12

    /**
     * Server base address, app id and signing key used by initLoginData to open the sign-in page
     * and by getToken to sign the code exchange.
     */
    private val oauthUrl = "https://auth.campus.example/authserver"
    private val oauthAppId = "YOUR_OAUTH_APP_ID"
    private val oauthSecretKey = "YOUR_OAUTH_SECRET_KEY"
    /**
     * Read once. When the title extra is absent or empty, onReceivedTitle fills the header from
     * the page instead.
     */
    private val mTitle:String? by lazy { intent.getStringExtra("title") }
    /**
     * These getters re-read the launching intent on every access, so they reflect whatever extras
     * the starter methods put there.
     */
    private val mLoadContent: String?
        get() = intent.getStringExtra("content")
    private val appId: Int
        get() = intent.getIntExtra("appId", 0)
    private val type: String?
        get() = intent.getStringExtra("type")
    /**
     * Sent as the Referer header on every loadUrl this screen issues, in both web views.
     */
    private val referer = "https://pay.campus.example"

    companion object {
        /**
         * All three starters share the content extra, and type selects the path in initView: html
         * renders markup under a title, url loads a page, and app adds appId and triggers the
         * token check first.
         */
        fun start(context: Context, title: String, html: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra("title", title)
                .putExtra("content", html)
                .putExtra("type", "html")
            )
        }

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
            .putExtra("content", url)
            .putExtra("type", "url")
            )
        }

        fun startApp(context: Context, url: String, appId: Int) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
            .putExtra("content", url)
                .putExtra("type", "app")
            .putExtra("appId", appId)
            )
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView() {
        super.initView()

        // App pages need a valid sign-in token, so no web view is created here. getDgutUserInfo
        // creates it later through initAppWebView, directly or after initLoginData.
        if(type=="app"){
            getDgutUserInfo()
        }

        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setStatusBarColor(this, Color.WHITE)
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = mTitle
        // The more button opens WebUtilPopup with appId and the content, and it is offered only
        // for app and url types.
        if(type=="app"||type=="url"){
            iv_more.visibility = View.VISIBLE
        }
        // The content extra is required; a missing one throws here. Example: a value beginning
        // with http gives LOAD_TYPE_URL and "<p>hi</p>" gives LOAD_TYPE_HTML, whatever the type
        // extra says.
        val url = mLoadContent!!
        mLoadType = if (url.startsWith("http")){
            LOAD_TYPE_URL
        } else {
            LOAD_TYPE_HTML
        }
        if(type!="app"){
            // Creation is posted 10 ms later on flWebView, so webview stays null until then; the
            // null checks in the back handling and lifecycle hooks allow for that window.
            flWebView?.postDelayed({
                webview = WebView(mContext)
                flWebView?.addView(webview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                initX5WebView()
            }, 10)
        }
    }

    /**
     * Builds and loads the visible web view for app type, once the token check or the sign-in
     * chain has finished.
     */
    private fun initAppWebView() {
        webview = WebView(mContext)
        flWebView?.addView(webview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        initX5WebView()

    }

    override fun initData() {
    }

    override fun initEvent() {
        // The top back button closes the screen regardless of history, while the bottom arrows
        // step through history; their enabled state is kept by showBottomStatus.
        iv_back?.setOnClickListener {
            finish()
        }
        iv_bottom_back?.singleClick {
            webview?.goBack()
        }
        iv_bottom_go?.singleClick {
            webview?.goForward()
        }
        iv_more?.singleClick {
            XPopup.Builder(this).asCustom(WebUtilPopup(this, appId, mLoadContent!!)).show()
        }

    }

    /**
     * Steps back through page history first. The screen closes only when there is no earlier page,
     * or when no web view exists yet, as for app type before the token check ends.
     */
    override fun onBackPressed() {
        if (webview != null) {
            if (webview!!.canGoBack()) {
                webview!!.goBack()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Called only from onProgressChanged, so webview is set by then. After each progress tick it
     * syncs both bottom arrows and their icons with the current history.
     */
    private fun showBottomStatus() {
        if (!webview!!.canGoBack()) {
            iv_bottom_back?.isEnabled = false
            iv_bottom_back?.setImageResource(UiR.mipmap.ic_web_back_no)
        } else {
            iv_bottom_back?.isEnabled = true
            iv_bottom_back?.setImageResource(UiR.mipmap.ic_web_back_yes)
        }

        if (!webview!!.canGoForward()) {
            iv_bottom_go?.isEnabled = false
            iv_bottom_go?.setImageResource(UiR.mipmap.ic_web_go_no)
        } else {
            iv_bottom_go?.isEnabled = true
            iv_bottom_go?.setImageResource(UiR.mipmap.ic_web_go_yes)
        }
    }

    private fun initX5WebView(){
        webview!!.webViewClient = object : WebViewClient() {
            // Decides each navigation: http(s) links are reloaded in this view with the Referer
            // header and consumed, tel: links go to callPhone, payment app schemes go to the
            // system, and anything else gets the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url.isNullOrEmpty()) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                // Returning true after the explicit loadUrl stops the default load, so the request
                // carrying the header is the only one made.
                return if (url.startsWith("http")) {
                    view?.loadUrl(url, mapOf("Referer" to referer))
                    if (url.startsWith("weixin://wap/pay?")
                        || url.startsWith("alipays://")
                        || url.startsWith("alipay://")
                    ) {
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        } catch (e: Exception) {
                            ToastUtils.showShort("应用未安装！")
                        }
                    }
                    true
                } else if (url.startsWith("tel:")) {
                    callPhone(url)
                    true
                } else if (url.startsWith("weixin://wap/pay?")
                    || url.startsWith("alipays://")
                    || url.startsWith("alipay://")
                ) {
                    // Opens the payment scheme with ACTION_VIEW. When no installed app handles it,
                    // startActivity throws and a not-installed toast is shown instead.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtils.showShort("应用未安装！")
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Re-injects the image click script on every finished page, since each load
                // replaces the document and any handlers set on it.
                addImageClickListener()
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling refuses the load, so a page with a certificate error does not
                // proceed.
                handler?.cancel()
            }
        }

        // A blob: URL exists only inside the page, so the user is told to use a browser instead.
        // Any other download URL is opened externally after confirmation. Example: "blob:abc" has
        // length 8 > 5 and prefix "blob:", so handling stops at the toast.
        webview?.setDownloadListener { url: String?, _: String?, _: String?, _: String?, _: Long ->
            if (url != null && url.length > 5) {
                val s = url.substring(0, 5)
                if (s == "blob:") {
                    showToast("请在浏览器中打开此网页进行下载")
                    return@setDownloadListener
                }
            }
            // Confirm opens the URL with ACTION_VIEW; the empty trailing lambda means cancel only
            // closes the dialog.
            XPopup.Builder(this).asConfirm("", "即将离开i校园跳往第三方应用",
                {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            ) {
            }.show()
        }

        progress?.progressTintList = ColorStateList.valueOf(resources.getColor(UiR.color.color_11a66a))
        webview!!.webChromeClient = object : WebChromeClient() {
            // Each tick refreshes the arrows. At 100 the bar is hidden; below that it shows the
            // value, e.g. 40 shows a 40% bar.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                showBottomStatus()
                if (newProgress == 100) {
                    progress?.visibility = View.GONE
                } else {
                    progress?.setProgress(newProgress)
                    progress?.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Only used when no title extra was given. Page titles that are empty or begin
                // with http, such as a bare address, leave the header blank.
                if (TextUtils.isEmpty(mTitle)){
                    if (TextUtils.isEmpty(title)) {
                        tv_tab_title?.text = ""
                    } else {
                        if (title!!.startsWith("http")) {
                            tv_tab_title?.text = ""
                        } else {
                            tv_tab_title?.text = title
                        }
                    }
                }
            }

            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true tells the web view the chooser is handled here. The stored
                // callback must later get a value, from onActivityResult or onDenied.
                mFileChooserCallBack5 = filePathCallback
                chooseFile()
                return true
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                // Older entry point for file inputs; it keeps the single-Uri callback and shares
                // the same picker flow.
                mFileChooserCallBack4 = uploadMsg
                chooseFile()
            }
        }

        webview!!.isHorizontalScrollBarEnabled = false//水平不显示

        webview!!.settings.apply {
            setDisplayZoomControls(false)
            /**
             * 设置布局
             */
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            /**
             * 是否支持放大
             */
            setSupportZoom(true)
            /**
             * 是否使用内置缩放机制
             */
            builtInZoomControls = true
            // HTML passed as content is rendered at double text size (200%), while pages loaded by
            // URL stay at 100%.
            textZoom = if(type=="html") 200 else 100
            /**
             * 是否使用 WebView 推荐使用的窗口，使用 html 的 viewport 标签或者使用 LoadWithOverviewMode 方法会自动触发此设置。（当值为true的时候，HTML 的内容的宽度适合 Webview 缩放到正常屏幕。）
             * （不论是否是true，该属性都表明 WebView 支持 HTML 的“viewport”标签，例如：<meta name="viewport" content="width=device-width, initial-scale=1.0">。
             */
            useWideViewPort = true
            /**
             * 是否支持通过 JS 打开的新窗口
             */
            setSupportMultipleWindows(false);
            /**
             * 缩放至屏幕的大小
             */
            loadWithOverviewMode = true;
            setAppCacheEnabled(true)
            /**
             * 数据库开启
             */
            setDatabaseEnabled(true)
            // Long.MAX_VALUE puts no size cap on the application cache, which lives in the private
            // appcache directory.
            setAppCacheMaxSize(Long.MAX_VALUE);
            setAppCachePath(getDir("appcache", MODE_PRIVATE).path);
            // File-scheme access is off here and below, so loaded content cannot read local files
            // through file URLs.
            setAllowFileAccessFromFileURLs(false);
            setAllowUniversalAccessFromFileURLs(false);
            /**
             * 开启 DOM storage API功能
             */
            setDomStorageEnabled(true)
            /**
             *  开启 Geolocation（定位）功能
             */
            setGeolocationEnabled(true)
            /**
             *开启 JavaScript 支持
             */
            javaScriptEnabled = true
            /**
             * 是否允许 file 协议
             */
            setAllowFileAccess(false);
            setDatabasePath(this@WebViewActivity.getDir("databases", MODE_PRIVATE).path);
            /**
             * 设置地理位置。
             */
            setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).path);
            /**
             * 是否支持插件。
             */
            setPluginState(WebSettings.PluginState.ON_DEMAND);


        }
        // Exposes WebJsInterface, built with this screen and the container, to page scripts as
        // window.igg.
        webview!!.addJavascriptInterface(WebJsInterface(this, flWebView), "igg")
        if (mLoadType == LOAD_TYPE_HTML) {
            // Markup is loaded with a null base URL and UTF-8 encoding.
            webview!!.loadDataWithBaseURL(null, mLoadContent, "text/html", "utf-8", null);
        } else {
            // An empty content string falls back to a fixed default page. Otherwise the content is
            // loaded as given; both paths send the Referer header.
            if(TextUtils.isEmpty(mLoadContent)) {
                webview!!.loadUrl("https://www.baidu.com", mapOf("Referer" to referer))
            }else{
                webview!!.loadUrl(mLoadContent!!, mapOf("Referer" to referer))
            }
        }
    }

    private fun checkFilePermission(action: () -> Unit) {
        PermissionUtils.permission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .callback { isAllGranted, _, deniedForever, _ ->
                if (isAllGranted) {
                    action()
                } else if (deniedForever.isEmpty()) {
                    checkFilePermission(action)
                }
            }
            .request()
    }

    /**
     * phone is the whole tel: URL from the page, which ACTION_CALL accepts as its data. The call
     * starts only after the PHONE permission group is granted, and the rationale hook always asks
     * again.
     */
    private fun callPhone(phone: String){
        PermissionUtils
            .permission(PermissionConstants.PHONE)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse(phone))
                    startActivity(intent)
                }

                override fun onDenied() {
                }
            })
            .rationale { _, shouldRequest ->
                shouldRequest.again(true)
            }
            .request()
    }

    private fun chooseFile(){
        PermissionUtils
            .permission(PermissionConstants.STORAGE)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "*/*"
                    startActivityForResult(i, CHOOSE_FILE_REQUEST_CODE)
                }

                override fun onDenied() {
                    ToastUtils.showShort("权限被拒绝")
                    // The page's file input waits for an answer; none was chosen.
                    mFileChooserCallBack5?.onReceiveValue(null)
                    mFileChooserCallBack4?.onReceiveValue(null)
                }
            })
            .rationale { _, shouldRequest ->
                shouldRequest.again(true)
            }
            .request()
    }

    /**
     * Injects script that collects every img src into an array. A click on any image calls
     * window.APP.openImage with the clicked src and that full array, e.g. a page with three images
     * passes a three-item array on each click.
     */
    private fun addImageClickListener() {
        webview!!.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    " var array=new Array(); " +
                    " for(var j=0;j<objs.length;j++){ " +
                    "  array[j]=objs[j].src; " +
                    "}" +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{" +
                    "    objs[i].onclick=function()  " +
                    "    {  " +
                    "          window.APP.openImage(this.src,array);" +
                    "    }  " +
                    "}" +
                    "})()"
        )
    }

    /**
     * Answers whichever chooser callback is pending. A picked file goes to the array callback on
     * Lollipop and later, or to the single-Uri one before. A cancel or missing data sends null so
     * the page's input can be used again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                val uri = data.data
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only the single picked URI is passed, wrapped in a one-element array.
                    mFileChooserCallBack5!!.onReceiveValue(arrayOf(uri!!))
                } else {
                    mFileChooserCallBack4!!.onReceiveValue(uri)
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFileChooserCallBack5 != null) mFileChooserCallBack5!!.onReceiveValue(null)
            } else {
                if (mFileChooserCallBack4 != null) mFileChooserCallBack4!!.onReceiveValue(null)
            }
        }
    }

    /**
     * Back key presses navigate history here before they reach onBackPressed; with no history,
     * default handling follows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview != null && webview!!.canGoBack()) {
                webview!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the screen's lifecycle so the web view pauses and resumes its page activity
        // along with it.
        webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }

    override fun onDestroy() {
        // Drops the pending chooser callbacks, then tears down the web view before the container
        // is cleared and the base class finishes destruction.
        mFileChooserCallBack4 = null
        mFileChooserCallBack5 = null
        if (webview != null) {
            webview!!.removeAllViews()
            webview!!.destroy()
        }
        flWebView.removeAllViews()
        super.onDestroy()
    }

    /**
     * 获取统一身份认证系统token
     */

    private fun initLoginData() {
        // Clears all web view caches here and in web.clearCache below, and sets LOAD_NO_CACHE, so
        // the sign-in page is always fetched fresh.
        QbSdk.clearAllWebViewCache(this, true);
        val settings = web.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true//设置js可以直接打开窗口，如window.open()，默认为false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//设置系统布局大小，这个属性控制网页在WebView中内容的布局算法
        settings.setSupportZoom(true)//设置此属性，可任意比例缩放
        settings.builtInZoomControls = true//设置WebView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不使用内置变焦
        settings.useWideViewPort = true//此属性用来支持viewport，不设定的话，webview默认是关闭的，
        settings.setSupportMultipleWindows(true)//同JS在同一界面打开多窗口，应用程序也必须实现onCreateWindow方法。
        settings.setAppCacheEnabled(true)//开启应用缓存
        settings.setDomStorageEnabled(true)
        //用户定位
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND//支持插件
        settings.cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存
        settings.setAllowFileAccessFromFileURLs(false)//是否允许在file url中执行脚本。默认值为false。
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setAllowFileAccess(false)
        web.clearCache(true)
        web.webViewClient = object : WebViewClient() {

            // Catches the redirect carrying the one-time code. For a URL ending in
            // "/mobile/default.html#mobile_code=ABC", split gives the part before and "ABC" after;
            // "ABC" goes to getToken and the load is consumed.
            override fun shouldOverrideUrlLoading(p0: WebView?, p1: String): Boolean {
                if (p1.contains("/mobile/default.html#mobile_code=")) {
                    // Reset so a later page finish does not look for a sign-in error once the code
                    // has arrived.
                    isLoginLoading = false
                    val split = p1.split("/mobile/default.html#mobile_code=")
                    val code = split[1]
                    getToken(code)
                    return true
                }
                if (p1.startsWith("weixin://wap/pay?")
                    || p1.startsWith("alipays://")
                    || p1.startsWith("alipay://")
                ) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(p1)
                        startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtils.showShort("应用未安装！")
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(p0, p1)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The first page finish after auto-submit reads the alert box text.
                // evaluateJavascript returns it JSON-encoded, so quotes are stripped before
                // showing it, e.g. "\"Wrong password\"" becomes "Wrong password".
                if (isLoginLoading) {
                    isLoginLoading = false
                    // 返回错误信息
                    view?.evaluateJavascript(
                        "document.getElementById('alert-box').innerText"
                    ) {
                        // "null": the page has no alert box, so the sign-in goes on.
                        if (it == "null") return@evaluateJavascript
                        if (!TextUtils.isEmpty(it.replace("\"", "")) && it.replace("\"", "") != null) {
                            showToast(it.replace("\"", ""))
                        }
                        // Once an alert box exists, the sign-in attempt is over and the loading
                        // dialog is closed, whether or not its text was empty.
                        dismissLoadingDialog()
                    }
                }

                // On the mobile login form, the saved account and password are written into the
                // inputs, remember-me is ticked and submit is clicked. Example: a password a"b is
                // quoted as "a\"b", so it cannot end the script string early.
                if (url?.contains("login_type=mobileLogin")!!) {
                    // 账号密码作为转义后的 JS 字符串字面量写入
                    view?.evaluateJavascript(
                        "document.getElementById('username').value=${JSONObject.quote(SPUtils.getInstance()
                            .getString("account", ""))}; document.getElementById('password').value=${JSONObject.quote(SPUtils.getInstance().getString("password", ""))};",
                        null
                    )
                    view?.evaluateJavascript("document.getElementById('rememberMe').checked=true;", null)
                    view?.evaluateJavascript("document.getElementById('login_submit').click();", null)
                    // Marks the submit so the next onPageFinished checks for an error message.
                    isLoginLoading = true
                }
            }

        }
        // The dialog stays up until the alert check, a failed or empty token response, or login's
        // onLoadingFinish closes it.
        showLoadingDialog("重新登录中")
        web.loadUrl(HttpManager.local("$oauthUrl/mobile/auth?appId=$oauthAppId"), mapOf("Referer" to referer))
    }

    /**
     * Signs the code as Base64 of the MD5 digest of appId, code and secret key, joined in that
     * order and UTF-8 encoded. It then posts appId, code and sign to trade the code for a token.
     */
    private fun getToken(code: String){
        val digest = MessageDigest.getInstance("MD5")
        val s = oauthAppId + code + oauthSecretKey
        val bytes = digest.digest(s.toByteArray(charset("utf-8")))
        val sign = EncodeUtils.base64Encode2String(bytes)
        val params: MutableMap<String, Any?> = HashMap()
        params["appId"] = oauthAppId
        params["code"] = code
        params["sign"] = sign
        Log.d("TAG", "$oauthAppId///$sign")
        HttpUtil.doPostAsync("https://auth.campus.example/authserver/mobile/getTokenByCode", params, object :
            Callback {
            // Dialog changes are posted with runOnUiThread because this callback may run on a
            // network thread.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { dismissLoadingDialog() }
                toast("网络请求失败")
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (body != null) {
                    val info = GsonUtils.fromJson(
                        body.string(),
                        LoginBean::class.java
                    )
                    // A non-empty token is saved along with the current time in milliseconds as
                    // text, which getDgutUserInfo later checks for age. The token is then traded
                    // for the app token in login.
                    if (info.token.length > 0) {
                        SpUtils.dgutToken = info.token
                        SpUtils.lastGetDgutToken = System.currentTimeMillis().toString()
                        login(info.token)
                    } else {
                        runOnUiThread { dismissLoadingDialog() }
                        toast(info.errMsg)
                    }
                }
            }
        })
    }

    /**
     * Exchanges the authentication token for the app's own token via ApiService.login. The loading
     * dialog closes when the request finishes either way.
     */
    private fun login(token: String) {
        val map = hashMapOf<String, Any>()
        map["token"] = token
        val body = getBody(map)
        HttpManager.getInstance().createApi(ApiService::class.java)
            .login(body)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String?>() {
                override fun onLoadingFinish() {
                    dismissLoadingDialog()
                }

                override fun onLoadingStart() {
                }

                // A null entity finishes the screen, and a non-null one is saved as SpUtils.token.
                // initAppWebView then builds the visible page.
                override fun onCompleted(msg: String?, entity: String?) {
                    if (entity == null){
                        finish()
                    }
                    entity?.let { SpUtils.token = it }
                    initAppWebView()
                }

                // On failure the error is shown and the authentication session is ended through
                // logout, which also closes the screen.
                override fun onError(error: String?, code: Int?) {
                    toast(error)
                    logout()
                }

            })
    }

    /**
     * Posts the stored authentication token to the logout endpoint. The screen closes whether the
     * request fails or succeeds, and the response is closed to release its connection.
     */
    fun logout(){
        val map: MutableMap<String, Any?> = HashMap()
        map["appId"] = "YOUR_OAUTH_APP_ID"
        map["token"] = SpUtils.dgutToken
        HttpUtil.doPostAsync("https://auth.campus.example/authserver/mobile/logout", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finish()
            }
            override fun onResponse(call: Call, response: Response) {
                response.close()
                finish()
            }
        })
    }


    /**
     * 获取用户信息，判断token是否过期
     */
    private fun getDgutUserInfo(){
        // Posts the stored authentication token as JSON to tokenOut to learn whether the server
        // still accepts it.
        val json = HashMap<String, Any>()
        json["token"] = SpUtils.dgutToken
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(json))
        HttpManager.getInstance().createApi(ApiService::class.java)
            .tokenOut(body)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onLoadingStart() {

                }

                override fun onLoadingFinish() {
                }

                // The stored token is reused only if the server did not reply "token过期" and it was
                // fetched at most 10 * 60 * 1000 = 600000 ms (ten minutes) ago. For example, a
                // token fetched 11 minutes ago leads to initLoginData even when the server accepts
                // it.
                override fun onCompleted(msg: String?, entity: Any?) {
                    if(
                        entity.toString() != "token过期"&&
                        ((System.currentTimeMillis() - SpUtils.lastGetDgutToken.toLong()) <= 10 * 60 * 1000)){
                        initAppWebView()
                    }else{
                        initLoginData()
                    }
                }

                // A failed check still opens the page with the existing token instead of signing
                // in again.
                override fun onError(error: String?, code: Int?) {
                    initAppWebView()
                }
            })
    }
}
