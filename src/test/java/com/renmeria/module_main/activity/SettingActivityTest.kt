/*
 * Covers the settings screen and the pages it opens: version and cache display, cache clearing,
 * account removal, the fingerprint switch, feedback, update history, agreements, and the user info
 * and card pages. open builds SettingActivity without idling, so tests that wait for server
 * answers call idle themselves. SpUtils flags are set before open because the screen reads them
 * while it is created.
 */
package com.renmeria.module_main.activity

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PathUtils
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.DgutLoginActivity
import com.renmeria.module_main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.io.File

class SettingActivityTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun versionCacheClearingAndAccountRemoval() {
        signIn()
        SpUtils.newApk = true
        SpUtils.logoutBtn = false
        // A 4096-byte file in the internal cache gives a known size, shown as "4.000KB". After
        // clearing, the file is gone and the label reads "0.00MB".
        val junk = File(PathUtils.getInternalAppCachePath(), "junk.bin").apply { writeBytes(ByteArray(4096)) }
        var a = open()
        assertTrue(shownTexts(a).containsAll(listOf("V" + AppUtils.getAppVersionName(), "发现新版本", "4.000KB")))
        // With logoutBtn false the account removal entry is hidden. The later open with the flag
        // true is what makes txt_logout_off reachable.
        assertFalse("注销账号" in shownTexts(a))
        a.click(R.id.layout_cache)
        tapDialog("确定")
        assertFalse(junk.exists())
        assertEquals("0.00MB", a.findViewById<TextView>(R.id.txt_cache).text.toString())

        SpUtils.logoutBtn = true
        a = open()
        a.click(R.id.txt_logout_off)
        tapDialog("确定")
        idle()
        // Removal is expected to send both the account-off and logout POSTs, clear the token and
        // end on the login screen. generateSequence drains started activities until nextStarted
        // yields null and keeps the last one.
        assertTrue(server.requests().containsAll(listOf("POST /dev-api/mobile/user/accountOff", "POST /authserver/mobile/logout")))
        assertEquals("", SpUtils.token)
        assertEquals(DgutLoginActivity::class.java.name, generateSequence { nextStarted() }.last().component!!.className)
    }

    @Test
    fun fingerprintIsSavedOnlyAfterASuccessfulPrompt() {
        signIn()
        SpUtils.biometric = false
        // The shadowed BiometricManager reports that authentication is possible, which is the
        // condition for the fingerprint row to be visible.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val a = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_zw).visibility)
        // getClientCallback is not public, so reflection fetches the prompt callback from the
        // activity's BiometricViewModel. This lets the test drive cancel and success directly,
        // without a sensor.
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(ViewModelProvider(a).get(BiometricViewModel::class.java)) as BiometricPrompt.AuthenticationCallback
        val sw = a.findViewById<Switch>(R.id.sw_zw)
        sw.performClick()
        callback.onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "取消")
        // A cancelled prompt must leave both the switch and the stored flag off.
        assertFalse(sw.isChecked || SpUtils.biometric)
        sw.performClick()
        // AuthenticationResult is built through its first declared constructor, made accessible
        // and called with null and 2. Only this success is expected to set the stored flag.
        callback.onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult::class.java.declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(null, 2) as BiometricPrompt.AuthenticationResult)
        assertTrue(SpUtils.biometric)
    }

    @Test
    fun opinionUpdateListAndAgreementScreens() {
        signIn()
        val a = open()
        a.click(R.id.layout_opinion)
        val opinion = launchNext()
        opinion.findViewById<EditText>(R.id.et_opinion).setText("希望增加夜间模式")
        opinion.findViewById<View>(R.id.txt_submit).performClick()
        idle()
        // The body sent for feedback is JSON holding only the content field, and the page closes
        // once the submission succeeds.
        assertEquals("""{"content":"希望增加夜间模式"}""", server.opinions().single())
        assertEquals("提交成功", latestToast())
        assertTrue(opinion.isFinishing)

        a.click(R.id.layout_update)
        val updates = launchNext()
        idle()
        assertTrue(shownTexts(updates).containsAll(listOf("V1.1.0", "修复已知问题", "V1.0.0")))

        a.click(R.id.layout_agreement)
        val agreements = launchNext()
        idle()
        // The second agreement row opens a web page of type "url" pointing at the privacy
        // document.
        agreements.findViewById<RecyclerView>(R.id.rcy).getChildAt(1).performClick()
        val web = shadowOf(agreements).nextStartedActivity
        assertEquals("url", web.getStringExtra("type"))
        assertEquals("https://campus.example/agreement/private.html", web.getStringExtra("content"))
    }

    @Test
    fun userInfoIsFetchedAndStoredAndTheCardShowsIt() {
        signIn()
        // Clearing the stored user info makes UserInfoActivity fetch it. After idle, both user
        // info stores are filled, and the card page built afterwards shows them without idling.
        SpUtils.setUserInfo(null)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        idle()
        assertTrue(shownTexts(info).containsAll(listOf("姓名：林晓雨", "手机：13800000000", "部门：网络信息中心")))
        assertEquals("user01", SpUtils.getUserInfo()!!.userName)
        assertEquals("网络信息中心", SpUtils.getDgutUserInfo()!!.org)
        val card = Robolectric.buildActivity(UserCardActivity::class.java).setup().get()
        assertTrue(shownTexts(card).containsAll(listOf("姓名：林晓雨", "工号/学号：user01", "身份：教职工", "部门：网络信息中心")))
    }
}
