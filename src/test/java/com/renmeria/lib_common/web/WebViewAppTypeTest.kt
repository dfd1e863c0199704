/*
 * Checks how WebViewActivity opens an app page. With a sign-in token under ten minutes old, the
 * page's view is added at once. With an older token, the hidden web view signs in again first, and
 * a failed token exchange ends with a message and no dialog. The more menu collects the app by its
 * id, copies the link and shows the server's message for an unknown id. For a plain page, the menu
 * offers no collect entry.
 */
package com.renmeria.lib_common.web

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.renmeria.lib_common.R
import com.blankj.utilcode.util.ClipboardUtils
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.api.ApiService
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.HttpManager

class WebViewAppTypeTest : AppTestBase() {
    /**
     * Starts the screen the way the app does, from a plain host activity. It then builds the
     * screen from the intent that startApp recorded and idles until its requests settle.
     */
    private fun openApp(url: String = "https://jw.campus.example/", appId: Int = 1): WebViewActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.startApp(host, url, appId)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun liveTokenWithinTenMinutesOpensThePage() {
        signIn()
        val a = openApp()
        // The hidden sign-in view is always there; the page's view is added beside it.
        assertEquals(2, a.findViewById<ViewGroup>(R.id.flWebView).childCount)
    }

    @Test
    fun tokenOlderThanTenMinutesSignsInAgainInTheHiddenWebView() {
        signIn()
        // Setting the time eleven minutes back puts the stored token past the ten-minute limit: 11
        // * 60 * 1000 = 660000 ms.
        SpUtils.lastGetDgutToken = (System.currentTimeMillis() - 11 * 60 * 1000).toString()
        val a = openApp()
        assertEquals(1, a.findViewById<ViewGroup>(R.id.flWebView).childCount)
        val web = a.findViewById<WebView>(R.id.web)
        assertEquals(base + "authserver/mobile/auth?appId=YOUR_OAUTH_APP_ID", shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        // The page's view is not there yet: the bottom arrows do nothing.
        a.findViewById<View>(R.id.iv_bottom_back).performClick()
        a.findViewById<View>(R.id.iv_bottom_go).performClick()
        server.cutOff += "/authserver/mobile/getTokenByCode"
        // Hands the hidden web view a redirect that carries a code. With the token path cut off,
        // the toast and the closed dialog show that the failure ends the wait.
        web.webViewClient.shouldOverrideUrlLoading(web, base + "authserver/mobile/default.html#mobile_code=any")
        idleUntil { latestToast() != null }
        assertEquals("网络请求失败", latestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun moreMenuCollectsWithTheAppIdAndCopiesTheLink() {
        signIn()
        val a = openApp("https://lib.campus.example/", 2)
        // A client made through the same HttpManager reads the collect state on the server before
        // and after the tap.
        val api = HttpManager.getInstance().createApi(ApiService::class.java)
        assertEquals(false, api.getCollectState(2).blockingFirst().data)
        a.findViewById<View>(R.id.iv_more).performClick()
        tapDialog("收藏")
        idle()
        assertEquals(true, api.getCollectState(2).blockingFirst().data)
        a.findViewById<View>(R.id.iv_more).performClick()
        tapDialog("复制链接")
        assertEquals("https://lib.campus.example/", ClipboardUtils.getText().toString())
    }

    @Test
    fun collectOfAnAppTheServerDoesNotKnowShowsItsMessage() {
        signIn()
        openApp("https://old.campus.example/", 99).findViewById<View>(R.id.iv_more).performClick()
        tapDialog("收藏")
        idleUntil { latestToast() != null }
        assertEquals("应用不存在", latestToast())
    }

    @Test
    fun moreMenuOfAPageWithoutAnAppHasNoCollect() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.start(host, "https://news.campus.example/1")
        val a = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        a.findViewById<View>(R.id.iv_more).performClick()
        val menu = shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue("复制链接" in menu)
        assertFalse("收藏" in menu)
    }
}
