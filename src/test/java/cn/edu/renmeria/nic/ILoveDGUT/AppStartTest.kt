package cn.edu.renmeria.nic.ILoveDGUT

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.DgutLoginActivity
import com.renmeria.module_main.LauncherActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.ReferralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class AppStartTest : AppTestBase() {

    @Test
    fun newUserStartsThroughPrivacyNoticeToTheLoginForm() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(context is MyApplication)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LauncherActivity::class.java.name, launch.component!!.className)
        // setup() runs the create-to-resume lifecycle. idle() then lets the config requests and
        // their callbacks finish before the test looks up the popup.
        Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()
        idle()
        // The config requests reach the stand-in at the address of the setting.
        assertTrue(server.requests().contains("GET /dev-api/mobile/common/config/gray_app"))
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        // Agreeing clears the first-run flag and makes the launcher ask for the referral screen.
        // launchNext builds that screen from the recorded intent.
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

    @Test
    fun aFailedGrayConfigLeavesTheFingerprintCheckWaiting() {
        SpUtils.firstApp = false
        signIn()
        SpUtils.biometric = true
        // With this path in cutOff, the request is still made, as the next assertion shows. Even
        // so, the launcher neither starts a screen nor finishes.
        server.cutOff += "/dev-api/mobile/common/config/gray_app"
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        assertTrue(server.requests().contains("GET /dev-api/mobile/common/config/gray_app"))
        assertNull(nextStarted())
        assertFalse(launcher.isFinishing)
    }

    @Test
    fun leavingDuringTheSplashDelayOpensNothing() {
        SpUtils.firstApp = false
        signIn()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        // Five seconds of real time bound the wait below. check throws if the launcher never gets
        // that far.
        val end = System.currentTimeMillis() + 5000
        // Until the start image has come and the one-second delay is waiting.
        while (looper.nextScheduledTaskTime.toMillis() < SystemClock.uptimeMillis() + 500) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(20)
            looper.idle()
        }
        // The launcher is destroyed while its delayed task is pending, and the looper is then run
        // two seconds further. This shows the task no longer starts a screen.
        launcher.pause().stop().destroy()
        looper.idleFor(Duration.ofSeconds(2))
        assertNull(nextStarted())
    }
}

/** Drawn for real (native graphics, a sandbox of its own, so without the server stand-in). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrayModeTest {
    @Test
    fun grayModeDrawsTheScreensInGrayscale() {
        // setup() lays the screen out, so the decor view has a size. Every second pixel in both
        // directions is sampled.
        fun drawnColours(gray: Boolean): List<Int> {
            SpUtils.grayApp = gray
            val view = Robolectric.buildActivity(DgutLoginActivity::class.java).setup().get().window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return (0 until bitmap.height step 2).flatMap { y -> (0 until bitmap.width step 2).map { bitmap.getPixel(it, y) } }
        }
        // A pixel counts as coloured when its largest and smallest RGB channels differ by more
        // than 2. For example, (120,120,123) counts as gray and (200,40,40) as coloured.
        val coloured = { c: Int -> maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c)) > 2 }
        assertTrue(drawnColours(false).any(coloured))
        assertFalse(drawnColours(true).any(coloured))
    }
}
