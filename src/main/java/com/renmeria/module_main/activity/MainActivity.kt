/*
 * MainActivity is the app's main screen: a bottom bar whose tabs switch between cached fragments
 * inside fl_content, plus a middle tab that launches the pay code screen instead. initData checks
 * for an app update and fetches the logout-button flag. It may open a web page, themes the bar
 * icons and colours from SpUtils.festivalType, then shows the fragment for mCurrentIndex.
 * showFragment creates each fragment lazily and caches it in mFragments under its tag, then hides
 * the others and shows it in one transaction. onResume refreshes the pending-task badge, a second
 * back press within two seconds closes every activity, and a scan result under request code 100 is
 * opened in WebViewActivity.
 */
package com.renmeria.module_main.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.provider.AppUpdateUtils
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.pay.DgutPayCodeActivity
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.fragment.AppFragment
import com.renmeria.module_main.fragment.MainFragment
import com.renmeria.module_main.fragment.MyFragment
import com.renmeria.module_main.fragment.NewsFragment
import com.en.httputil.helper.RxHelper
import com.huawei.hms.ml.scan.HmsScan
import kotlinx.android.synthetic.main.activity_main.*

import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

class MainActivity : BaseMvpViewActivity() {

    /**
     * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
     * press always lands far outside the two-second window and only shows the toast.
     */
    private var exitTime = 0L

    /**
     * These tags serve both as keys into mFragments and as FragmentManager tags, so add and
     * findFragmentByTag in showFragment agree on one name per tab.
     */
    companion object {
        private const val INDEX_HOME = "INDEX_HOME"
        private const val INDEX_APP = "INDEX_APP"
        private const val INDEX_CODE = "INDEX_CODE"
        private const val INDEX_NEWS = "INDEX_NEWS"
        private const val INDEX_MY = "INDEX_MY"
    }

    /**
     * Index into mTags, kept equal to the bottom bar position. It starts at 0, so the first
     * showFragment call shows the home tab.
     */
    private var mCurrentIndex = 0
    /**
     * Holds one fragment per tag for the activity's lifetime. Each tab is built at most once, and
     * later switches only hide and show it.
     */
    private val mFragments: HashMap<String, Fragment> = HashMap()
    /**
     * The order must match the bottom bar items, because the bar position is used directly as an
     * index here. INDEX_CODE at position 2 has no fragment; initEvent handles that position before
     * any index change.
     */
    private val mTags by lazy { arrayListOf(INDEX_HOME, INDEX_APP, INDEX_CODE, INDEX_NEWS, INDEX_MY) }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        AppUpdateUtils.getInstance().checkUpdate()
        // Runs asynchronously; its result only lands in SpUtils.logoutBtn and does not affect the
        // theming below.
        getLogoutBtn()

        val userInfo = SpUtils.getUserInfo()
        // Runs on every initData for any stored user whose dgutType differs from this literal.
        // When no user info is stored, nothing is opened.
        if (userInfo != null && userInfo.dgutType != "教职工") WebViewActivity.start(
            mContext,
            "https://stu.school.example/xgb/"
        )

        // Picks the bar theme. Case "0" only changes icons and colours for users of the staff
        // dgutType, and any value not listed keeps the layout's defaults. In every themed case
        // bb_sao gets the same selected and normal icon, so the middle tab looks the same in
        // either state, and it is never given a text colour.
        when (SpUtils.festivalType) {
            "0" -> {
                if (SpUtils.getUserInfo()?.dgutType == "教职工") {
                    bb_main.setSelectedIcon(R.mipmap.ic_main_jzg)
                    bb_app.setSelectedIcon(R.mipmap.ic_app_jzg)
                    bb_sao.setSelectedIcon(R.mipmap.ic_code_jzg)
                    bb_sao.setNormalIcon(R.mipmap.ic_code_jzg)
                    bb_news.setSelectedIcon(R.mipmap.ic_mews_jzg)
                    bb_my.setSelectedIcon(R.mipmap.ic_my_jzg)
                    bb_main.setTextColor(ColorUtils.getColor(R.color.color_3760a1))
                    bb_app.setTextColor(ColorUtils.getColor(R.color.color_3760a1))
                    bb_news.setTextColor(ColorUtils.getColor(R.color.color_3760a1))
                    bb_my.setTextColor(ColorUtils.getColor(R.color.color_3760a1))
                }
            }
            "1" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_cj_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_cj_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_cj_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_cj_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_cj)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_cj)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_cj_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_cj_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_cj_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_cj_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_fc8926))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_fc8926))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_fc8926))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_fc8926))
            }
            "2" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_51_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_51_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_51_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_51_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_51)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_51)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_51_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_51_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_51_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_51_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_f54f1c))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_f54f1c))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_f54f1c))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_f54f1c))
            }
            "3" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_dw_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_dw_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_dw_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_dw_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_dw)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_dw)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_dw_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_dw_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_dw_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_dw_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_4a9e22))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_4a9e22))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_4a9e22))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_4a9e22))
            }
            "4" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_js_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_js_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_js_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_js_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_js)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_js)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_js_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_js_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_js_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_js_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_fa9487))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_fa9487))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_fa9487))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_fa9487))
            }
            "5" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_zq_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_zq_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_zq_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_zq_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_zq)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_zq)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_zq_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_zq_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_zq_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_zq_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_dca91a))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_dca91a))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_dca91a))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_dca91a))
            }
            "6" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_gq_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_gq_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_gq_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_gq_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_gq)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_gq)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_gq_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_gq_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_gq_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_gq_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
            }
            "7" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_ga_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_ga_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_ga_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_ga_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_ga)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_ga)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_ga_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_ga_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_ga_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_ga_no)
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_2161db))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_2161db))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_2161db))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_2161db))
            }
            "8" -> {
                bb_main.setSelectedIcon(R.mipmap.ic_main_xq_yes)
                bb_main.setNormalIcon(R.mipmap.ic_main_xq_no)
                bb_app.setSelectedIcon(R.mipmap.ic_main_app_xq_yes)
                bb_app.setNormalIcon(R.mipmap.ic_main_app_xq_no)
                bb_sao.setSelectedIcon(R.mipmap.ic_main_code_xq)
                bb_sao.setNormalIcon(R.mipmap.ic_main_code_xq)
                bb_news.setSelectedIcon(R.mipmap.ic_main_news_xq_yes)
                bb_news.setNormalIcon(R.mipmap.ic_main_news_xq_no)
                bb_my.setSelectedIcon(R.mipmap.ic_main_my_xq_yes)
                bb_my.setNormalIcon(R.mipmap.ic_main_my_xq_no)
                // Case "8" reuses the colour of case "6", with its own icon set.
                bb_main.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_app.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_news.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
                bb_my.setTextColor(ColorUtils.getColor(R.color.color_f0181c))
            }
        }

        // Runs after theming, so the first fragment appears with the bar already styled.
        showFragment()
    }

    private fun getLogoutBtn() {
        HttpManager.getInstance().createApi(ApiService::class.java)
            .getConfigValue("logout_btn")
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<String>() {
                // Errors are swallowed, so the previously stored logoutBtn value stays in place.
                override fun onError(error: String?, code: Int?) {}
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}

                override fun onCompleted(msg: String?, entity: String?) {
                    // Only the exact string "true" stores true. Null or any other text stores
                    // false.
                    SpUtils.logoutBtn = entity == "true"
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume updates the badge after the user comes back from another
        // screen.
        getWaitTotal()
    }

    private fun getWaitTotal() {
        HttpManager.getInstance().createApi(ApiService::class.java)
            .taskWaitTotal(1)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<Int>() {
                override fun onError(error: String?, code: Int?) {}
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}

                override fun onCompleted(msg: String?, entity: Int?) {
                    // A positive count shows the dot on the My tab, and zero or a negative count
                    // hides it.
                    if (entity!! > 0) bb_my.showNotify() else bb_my.hideNotify()
                }
            })
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: a press at 10000 ms sets exitTime; a press at 11500 ms differs by 1500 and
        // exits, while a press at 12500 ms differs by 2500, shows the toast again and restarts the
        // window.
        if (currentTimeMillis - exitTime <= 2000L) {
            // Closes the whole activity stack rather than only this screen.
            ActivityUtils.finishAllActivities()
            return
        }

        showToast("再按一次退出应用")
        exitTime = currentTimeMillis
    }

    private fun showFragment() {
        supportFragmentManager.beginTransaction().let { transaction ->
            var fragment = mFragments[mTags[mCurrentIndex]]
            if (fragment == null) {
                // INDEX_CODE maps to null here. The !! below relies on mCurrentIndex never being
                // 2, which initEvent ensures by returning before it changes the index for that
                // position.
                fragment = when (mTags[mCurrentIndex]) {
                    INDEX_HOME -> MainFragment()
                    INDEX_APP -> AppFragment()
                    INDEX_NEWS -> NewsFragment()
                    INDEX_MY -> MyFragment()
                    else -> null
                }

                // Caches the new instance so the next switch to this tab finds it instead of
                // building another.
                mFragments[mTags[mCurrentIndex]] = fragment!!
            }

            with(supportFragmentManager) {
                // Commits here are asynchronous, so earlier transactions are flushed first. This
                // makes fragments, isAdded and findFragmentByTag reflect them; otherwise quick tab
                // taps could try to add the same fragment twice.
                executePendingTransactions()
                // The fragment is added only when the manager's list, the fragment itself and a
                // tag lookup all show it is not already present.
                if (fragments.contains(fragment).not() && fragment.isAdded.not() && findFragmentByTag(mTags[mCurrentIndex]) == null) {
                    try {
                        transaction.add(R.id.fl_content, fragment, mTags[mCurrentIndex])
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }

                }

                // Hides every fragment already in the manager, including the target one. The show
                // call later in the same transaction overrides that, and a fragment added in this
                // transaction is not in the list yet.
                if (fragments.size != 0) {
                    for (i in 0 until fragments.size) {
                        transaction.hide(fragments[i])
                    }
                }

                // commitAllowingStateLoss lets the switch proceed even after the state has been
                // saved, at the cost of the change not being kept in that saved state.
                transaction.show(fragment).commitAllowingStateLoss()
            }
        }
    }

    override fun initEvent() {
        // The listener's boolean result is handed back to bbl: false for the pay code position and
        // true for fragment tabs.
        bbl.setOnItemSelectedListener { _, _, position ->
            // The middle tab opens the pay code page instead of switching fragments
            if (position == 2) {
                DgutPayCodeActivity.start(this)
                return@setOnItemSelectedListener false
            } else {
                // Tapping the already selected tab does nothing, so no extra transaction is
                // committed.
                if (mCurrentIndex != position) {
                    mCurrentIndex = position
                    showFragment()
                }

                return@setOnItemSelectedListener true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Request code 100 expects a Parcelable under the SCAN_RESULT extra. Other request
                // codes, cancelled results and null data are ignored.
                100 -> {
                    // The !! throws if a successful result for this code lacks the extra.
                    val obj = data.getParcelableExtra<Parcelable>("SCAN_RESULT")!!
                    // Only an HmsScan is acted on; any other Parcelable type is silently skipped.
                    if (obj is HmsScan) {
                        val code = obj.originalValue
                        // The prefix test accepts both http and https values, which open as a URL.
                        // Any other scanned text goes to the three-argument start together with a
                        // fixed title literal.
                        if (code.startsWith("http")) {
                            WebViewActivity.start(this, code)
                        } else {
                            WebViewActivity.start(this, "内容", code)
                        }
                    }
                }
            }
        }
    }
}
