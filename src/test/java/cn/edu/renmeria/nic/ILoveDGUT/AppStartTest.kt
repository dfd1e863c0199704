package cn.edu.renmeria.nic.ILoveDGUT

import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.DgutLoginActivity
import com.renmeria.module_main.LauncherActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.ReferralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AppStartTest : AppTestBase() {

    @Test
    fun newUserStartsThroughPrivacyNoticeToTheLoginForm() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(context is MyApplication)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LauncherActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()
        idle()
        // The config requests reach the stand-in at the address of the setting.
        assertTrue(server.requests().contains("GET /dev-api/mobile/common/config/gray_app"))
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<View>(R.id.txt_agree).performClick()
        assertFalse(SpUtils.firstApp)
        val referral = launchNext()
        assertTrue(referral is ReferralActivity)
        referral.findViewById<View>(R.id.btn_start).performClick()
        val login = launchNext()
        assertTrue(login is DgutLoginActivity)
        assertTrue(login.findViewById<View>(R.id.edt_account).isShown)
        assertTrue(login.findViewById<View>(R.id.btn_login).isShown)
    }
}
