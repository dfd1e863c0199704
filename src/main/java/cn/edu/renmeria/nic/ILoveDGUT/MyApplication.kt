/*
 * Sets up process-wide services at startup: the init block registers SmartRefreshLayout's default
 * header and footer during construction, and onCreate then configures HttpManager, optionally
 * prepares the Tencent X5 web core, and initializes LitePal. initHttpUtil installs an
 * ApiConfigProvider and rebuilds HttpManager's shared OkHttp client with extra interceptors.
 * initQb sets TBS options and a progress listener before it starts the X5 preload.
 */
package cn.edu.renmeria.nic.ILoveDGUT

import android.app.Application
import android.content.Context
import android.util.Log
import com.renmeria.lib_common.http.config.ApiConfigProvider
import com.renmeria.lib_common.http.interceptor.RequestHeaderInterceptor
import com.renmeria.lib_common.util.SpUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.socks.library.KLog
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import org.litepal.LitePal
import unnamed.HttpManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        initHttpUtil()
        //加载TBS核心
        if (!SpUtils.firstApp) {
            // This runs only while SpUtils.firstApp is false; when it is true, no TBS options,
            // listener or preload are set in this process.
            initQb()
        }
        //数据库框架
        LitePal.initialize(this)
    }

    /**
     * An init block runs while the Application is being constructed, before onCreate, so these
     * static creators are registered before any SmartRefreshLayout is built; footer icons are
     * sized to 20.
     */
    init {

        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            ClassicsHeader(
                context
            )
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout -> ClassicsFooter(context).setDrawableSize(20f) }
    }

    /**
     * 初始化腾讯x5内核
     */
    private fun initQb() {
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true

        // The options map, the non-WiFi download rule, the minimum core and the listener are all
        // set before initX5Environment is called below.
        QbSdk.initTbsSettings(map)//设置优化选项
        QbSdk.setDownloadWithoutWifi(true)//设置非WiFi下也下载内核
        QbSdk.setCoreMinVersion(45912)//设置内核最小版本
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                Log.e("TAG", "onDownloadFinished: $i")
            }

            override fun onInstallFinish(i: Int) {
                Log.e("TAG", "onInstallFinished: $i")
            }

            override fun onDownloadProgress(i: Int) {
                Log.e("TAG", "Core Downloading: $i")
            }
        })
        //预加载内核
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            // b reports whether the X5 view setup succeeded; either outcome is only logged.
            override fun onViewInitFinished(b: Boolean) {
                if (b) {
                    Log.e("TAG", "TBS加载成功")
                } else {
                    Log.e("TAG", "TBS加载失败")
                }
            }
        })
    }

    private fun initHttpUtil() {

        KLog.init(true)

        // This supplies the hosts and path to HttpManager; isDebug returns false, and how
        // HttpManager picks a host from that is decided in its own code.
        HttpManager.getInstance().mApiConfigProvider = object : ApiConfigProvider {
            override fun getDebugHost(): String = "http://192.168.50.45:8655/"

            override fun getReleaseHost(): String = "https://app.campus.example/"

            override fun getApiRelativePath(): String = "dev-api/mobile/"

            override fun isDebug(): Boolean = false
            override fun isLogHttp(): Boolean = true
        }

        // The safe calls leave mOkHttpClient null if it was null; otherwise OkHttp runs the added
        // interceptors in the order they were added, RequestHeaderInterceptor before
        // TokenInterceptor.
        HttpManager.getInstance().mOkHttpClient = HttpManager.getInstance().mOkHttpClient?.newBuilder()
            ?.apply {
                //添加请求头拦截器
                addInterceptor(RequestHeaderInterceptor())
            }
            ?.addInterceptor(TokenInterceptor())
            ?.build()

        HttpManager.getInstance().mRetrofit = HttpManager.getInstance().mRetrofit?.newBuilder()
            ?.build()
    }

}
