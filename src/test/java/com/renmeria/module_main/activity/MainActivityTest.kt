/*
 * Drives the main tabbed screen after signing in and checks five behaviours: tab switching,
 * festival-dependent tab styling, exit on a double back press, routing of scan results, and the
 * update prompt. Each test builds a fresh activity through main(), which runs setup and then
 * idles, so work queued during creation has finished before any assertion. Tab fragments are found
 * by their tags in the support fragment manager. Launched activities are read back from the
 * activity shadow in the order they were started.
 */
package com.renmeria.module_main.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.ColorUtils
import com.huawei.hms.ml.scan.HmsScan
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.pay.DgutPayCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTestBase() {
    /** ToastUtils shows its text in its own view. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * Returns null when no fragment with that tag was ever added, which the INDEX_CODE check below
     * relies on.
     */
    private fun MainActivity.tab(tag: String) = supportFragmentManager.findFragmentByTag(tag)
    /**
     * Walks a fixed view shape: the tab button's first child is a group whose first child is the
     * icon. A layout change makes these casts throw ClassCastException instead of failing an
     * assertion.
     */
    private fun MainActivity.icon(id: Int) = ((findViewById<ViewGroup>(id).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView)
    private fun MainActivity.label(id: Int) = findViewById<ViewGroup>(id).getChildAt(1) as TextView

    @Test
    fun tabsSwitchCachedFragmentsAndPayCodeTabOpensItsPage() {
        signIn()
        val a = main()
        // Signing in and starting the screen is expected to leave the logout flag set.
        assertTrue(SpUtils.logoutBtn)
        val home = a.tab("INDEX_HOME")!!
        assertFalse(home.isHidden)
        a.findViewById<View>(R.id.bb_app).performClick()
        idle()
        // Switching tabs hides the home fragment instead of removing it, so the same instance can
        // come back later.
        assertTrue(home.isHidden)
        assertFalse(a.tab("INDEX_APP")!!.isHidden)
        a.findViewById<View>(R.id.bb_sao).performClick()
        idle()
        // The pay-code tab starts a separate activity instead of adding a fragment. That is why
        // the app tab stays shown and selected, and why no INDEX_CODE fragment exists afterwards.
        assertEquals(DgutPayCodeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(a.tab("INDEX_APP")!!.isHidden)
        assertTrue(a.findViewById<View>(R.id.bb_app).isSelected)
        a.findViewById<View>(R.id.bb_main).performClick()
        idle()
        // The === identity check proves that the home fragment was reused, not recreated.
        assertTrue(a.tab("INDEX_HOME") === home && !home.isHidden)
        assertTrue(a.tab("INDEX_APP")!!.isHidden)
        assertNull(a.tab("INDEX_CODE"))
    }

    @Test
    fun festivalTypeSetsTabIconsAndColours() {
        signIn()
        // festivalType is written before main() because the activity reads it while it is created.
        // The second case therefore needs a new activity, not a restyle of the old one.
        SpUtils.festivalType = "2"
        var a = main()
        // createdFromResId compares the resource the drawable came from, so an identical-looking
        // image from another resource would fail.
        assertEquals(R.mipmap.ic_main_51_yes, shadowOf(a.icon(R.id.bb_main).drawable).createdFromResId)
        assertEquals(ColorUtils.getColor(R.color.color_f54f1c), a.label(R.id.bb_main).currentTextColor)
        SpUtils.festivalType = "0"
        a = main()
        assertEquals(R.mipmap.ic_main_jzg, shadowOf(a.icon(R.id.bb_main).drawable).createdFromResId)
        assertEquals(R.mipmap.ic_code_jzg, shadowOf(a.icon(R.id.bb_sao).drawable).createdFromResId)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        signIn()
        val a = main()
        a.onBackPressed()
        idle()
        // The first press only warns and keeps the activity alive. The second press, with no clock
        // advance in between, lands inside the two-second window and finishes it.
        assertEquals("再按一次退出应用", latestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun scanResultOpensUrlAsPageAndTextAsContent() {
        signIn()
        // Each call builds a new activity, so the first scan's started intents cannot leak into
        // the second check.
        fun scan(text: String): Intent {
            val a = main()
            a.findViewById<View>(R.id.txt_scan).performClick()
            val scan = shadowOf(a).nextStartedActivityForResult
            // receiveResult replays the result against the intent captured here, so the scanner
            // must have been launched with request code 100 for the result to come back on that
            // path.
            assertEquals(100, scan.requestCode)
            shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", HmsScan(text)))
            return shadowOf(a).nextStartedActivity
        }
        // A URL opens the web page with type "url" and the URL as content. Plain text instead goes
        // as type "html" with a fixed title and the text as content.
        val page = scan("https://x.campus.example/a")
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(listOf("url", "https://x.campus.example/a"), listOf("type", "content").map { page.getStringExtra(it) })
        val text = scan("ROOM-101")
        assertEquals(listOf("html", "内容", "ROOM-101"), listOf("type", "title", "content").map { text.getStringExtra(it) })
    }

    @Test
    fun updateIsOfferedOnlyForANewerServerVersion() {
        signIn()
        main()
        assertFalse(SpUtils.newApk)
        assertNull(ShadowDialog.getLatestDialog())
        val context = RuntimeEnvironment.getApplication()
        // The second start differs from the first only in the installed versionCode, now 100. This
        // is the state in which newApk must be set and the dialog naming V1.1.0 must appear.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 100
        main()
        assertTrue(SpUtils.newApk)
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("发现新版本 V1.1.0"))
    }
}
