/*
 * Checks the sign-in screen and where the launcher and main screen send the user. The login button
 * needs an account, a non-blank password and the agreement box. A code in the web view's redirect
 * leads to both tokens, the stored profile and the main screen. A refused or cut-off code ends the
 * wait with a toast. An ended token, a fingerprint error and the logout on the My tab each clear
 * the sign-in and open the login form.
 */
package com.renmeria.module_main

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.SPUtils
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.activity.MainActivity
import com.tencent.smtt.sdk.WebView
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTestBase() {

    private fun login() = Robolectric.buildActivity(DgutLoginActivity::class.java).setup().get()

    /** The redirect that the sign-in page gives after a good account and password. */
    private fun codeUrl(user: String, password: String): String {
        val form = FormBody.Builder().add("username", user).add("password", password).build()
        val client = OkHttpClient.Builder().followRedirects(false).build()
        return base + client.newCall(Request.Builder().url(base + "authserver/login").post(form).build()).execute()
            .header("Location")!!.removePrefix("/")
    }

    /**
     * Passes the url to the web view's client as if the page had navigated there.
     */
    private fun DgutLoginActivity.answer(url: String) {
        val web = findViewById<WebView>(R.id.web)
        web.webViewClient.shouldOverrideUrlLoading(web, url)
    }

    @Test
    fun loginButtonNeedsAccountPasswordAndAgreement() {
        val activity = login()
        val button = activity.findViewById<View>(R.id.btn_login)
        assertFalse(button.isEnabled)
        activity.findViewById<EditText>(R.id.edt_account).setText("user01")
        activity.findViewById<EditText>(R.id.edt_password).setText("campus123")
        assertFalse(button.isEnabled)
        activity.findViewById<CheckBox>(R.id.cb).isChecked = true
        assertTrue(button.isEnabled)
        // A blank password disables the button again, even with the account and agreement still
        // set.
        activity.findViewById<EditText>(R.id.edt_password).setText(" ")
        assertFalse(button.isEnabled)
    }

    @Test
    fun signInCodeLeadsToTokensUserInfoAndMainScreen() {
        val activity = login()
        activity.findViewById<EditText>(R.id.edt_account).setText("user02")
        activity.findViewById<EditText>(R.id.edt_password).setText("campus456")
        activity.findViewById<CheckBox>(R.id.cb).isChecked = true
        activity.findViewById<View>(R.id.btn_login).performClick()
        val web = activity.findViewById<WebView>(R.id.web)
        // The click loads the auth page into the web view. The code arrives later, through answer.
        assertEquals(base + "authserver/mobile/auth?appId=YOUR_APP_ID", shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        activity.answer(codeUrl("user02", "campus456"))
        idleUntil { SpUtils.getUserInfo() != null }
        assertTrue(SpUtils.dgutToken.isNotEmpty() && SpUtils.token.isNotEmpty())
        assertEquals("user02", SpUtils.getUserInfo()!!.userName)
        assertEquals("学生", SpUtils.getUserInfo()!!.dgutType)
        // The password is also kept in utilcode's default preferences, under the key password.
        assertEquals("campus456", SPUtils.getInstance().getString("password"))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedOrCutOffCodeEndsTheWaitWithAMessage() {
        fun waiting() = login().apply {
            findViewById<EditText>(R.id.edt_account).setText("user01")
            findViewById<EditText>(R.id.edt_password).setText("wrong")
            findViewById<CheckBox>(R.id.cb).isChecked = true
            findViewById<View>(R.id.btn_login).performClick()
        }
        waiting().answer(base + "authserver/mobile/default.html#mobile_code=forged")
        idleUntil { latestToast() != null }
        assertEquals("code无效", latestToast())
        assertEquals("", SpUtils.token)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The second attempt reaches the token path after it is cut off. The toast becomes the
        // network failure text, and the dialog is closed again.
        server.cutOff += "/authserver/mobile/getTokenByCode"
        waiting().answer(base + "authserver/mobile/default.html#mobile_code=any")
        idleUntil { latestToast() == "网络请求失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun launcherCountsDownAndGoesToLoginWithoutToken() {
        SpUtils.firstApp = false
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val skip = launcher.findViewById<TextView>(R.id.txt_skip)
        // The test waits first for the skip label to show, then for its countdown to reach 0. By
        // then the launcher has asked for the login form and is finishing.
        idleUntil { skip.isShown }
        idleUntil { skip.text == "跳过 0" }
        assertEquals(DgutLoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun launcherGoesToMainWithToken() {
        SpUtils.firstApp = false
        signIn()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleUntil { launcher.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun endedTokenLogsOutAndOpensLogin() {
        signIn()
        SpUtils.token = "ended"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { SpUtils.dgutToken.isEmpty() }
        idle()
        assertEquals("", SpUtils.token)
        // Several screens may have been started, and the last one must be the login form.
        val login = generateSequence { nextStarted() }.last()
        assertEquals(DgutLoginActivity::class.java.name, login.component!!.className)
    }

    @Test
    fun biometricErrorLogsOutAndOpensLogin() {
        SpUtils.firstApp = false
        signIn()
        SpUtils.biometric = true
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The launcher's BiometricViewModel holds the prompt's callback. getClientCallback is not
        // public, so reflection reaches it to raise the error a press of the negative button would
        // give.
        val prompt = ViewModelProvider(launcher).get(BiometricViewModel::class.java)
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(prompt) as BiometricPrompt.AuthenticationCallback
        callback.onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "使用密码登录")
        assertEquals("", SpUtils.token)
        assertEquals(DgutLoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun myTabLogoutEndsTheSignInAndOpensLoginEvenAfterLeaving() {
        signIn()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        idle()
        main.findViewById<View>(R.id.bb_my).performClick()
        idle()
        main.findViewById<View>(R.id.txt_logout).performClick()
        // The stand-in answers only after the user has left the screen.
        synchronized(server) {
            tapDialog("确定")
            screen.pause().stop().destroy()
        }
        // The token is cleared and the login form opened even though the screen that asked has
        // been destroyed.
        idleUntil { SpUtils.token.isEmpty() }
        assertTrue(server.requests().contains("POST /authserver/mobile/logout"))
        idle()
        assertEquals(DgutLoginActivity::class.java.name, generateSequence { nextStarted() }.last().component!!.className)
    }
}
