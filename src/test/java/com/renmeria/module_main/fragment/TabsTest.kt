/*
 * Tests the fragments behind the main screen's tabs and the collection list: home, apps and news
 * content, where an app tap leads, collecting by long press, the "my" tab, and removing a
 * collection. main builds MainActivity and idles so the tab fragments have their server answers.
 * open clicks a tab button and idles again. list reaches the RecyclerView inside a tagged
 * fragment, and item returns a bound row by adapter position.
 */
package com.renmeria.module_main.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.SPUtils
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.AppListActivity
import com.renmeria.module_main.activity.MainActivity
import com.renmeria.module_main.activity.schedule.TeacherScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TabsTest : AppTestBase() {
    /** ToastUtils shows its text in its own view. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    private fun MainActivity.list(tag: String) =
        supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<RecyclerView>(R.id.rcy)
    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the !!
     * throws for any row off screen.
     */
    private fun RecyclerView.item(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun MainActivity.open(tab: Int) = findViewById<View>(tab).performClick().also { idle() }

    @Test
    fun homeAppsAndNewsTabsShowTheirAnswers() {
        signIn()
        val a = main()
        assertTrue(shownTexts(a).containsAll(listOf("教务系统", "教师课表", "校园网自助服务系统")))
        // Loading the home tab is expected to store the term start kxrq, which the teacher
        // timetable reads.
        assertEquals("2025-02-24", SPUtils.getInstance().getString("kxrq"))
        a.open(R.id.bb_app)
        assertTrue(shownTexts(a).containsAll(listOf("教学服务", "图书馆", "生活服务", "一网通办")))
        a.open(R.id.bb_news)
        val news = a.list("INDEX_NEWS")
        // The news list must hold 14 items, and its first row opens that article's URL in the
        // content extra.
        assertEquals(14, news.adapter!!.itemCount)
        news.item(0).performClick()
        assertEquals("https://news.campus.example/1.html", shadowOf(a).nextStartedActivity.getStringExtra("content"))
    }

    @Test
    fun appTapOpensWebPageInAppPageOrMiniProgram() {
        signIn()
        val a = main()
        val home = a.list("INDEX_HOME")
        home.item(0).performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // A web app opens WebViewActivity with type "app", its URL and appId 1. The second item
        // opens the timetable activity, and the third is a mini program that only shows a toast.
        assertEquals(listOf("app", "https://jw.campus.example/"), listOf(web.getStringExtra("type"), web.getStringExtra("content")))
        assertEquals(1, web.getIntExtra("appId", 0))
        home.item(1).performClick()
        assertEquals(TeacherScheduleActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        home.item(2).performClick()
        assertEquals("此应用为微信小程序，请先安装微信", latestToast())
    }

    @Test
    fun longPressAsksThenCollectsTheApp() {
        signIn()
        val a = main()
        // A long press on the third home item asks for confirmation first. Confirming collects the
        // app, and a new AppListActivity then lists it.
        a.list("INDEX_HOME").item(2).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(shownTexts(dialog.window!!.decorView).contains("是否确定收藏"))
        viewWithText(dialog.window!!.decorView, "确定")!!.performClick()
        idle()
        assertEquals("收藏成功，可以在我的收藏查看管理", latestToast())
        val list = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        idle()
        assertTrue(shownTexts(list).contains("校园网自助服务系统"))
    }

    @Test
    fun myTabShowsUserAndWaitingCountAndOpensCollections() {
        signIn()
        val a = main()
        a.open(R.id.bb_my)
        assertTrue(shownTexts(a).containsAll(listOf("林晓雨", "网络信息中心", "user01", "2")))
        // mcMyStu stays hidden for this signed-in user, while the profile texts and the waiting
        // count "2" show.
        assertFalse(a.findViewById<View>(R.id.mcMyStu).isShown)
        a.findViewById<View>(R.id.txt_collect).performClick()
        val list = launchNext()
        assertTrue(list is AppListActivity)
        idle()
        assertTrue(shownTexts(list).containsAll(listOf("我的收藏", "教务系统", "教师课表")))
    }

    @Test
    fun collectionRemoveDropsTheAppHereAndOnTheServer() {
        signIn()
        val list = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        idle()
        // Deleting the first collection row removes it locally and sends DELETE for
        // .../collectDel/1/1. A fresh list then shows only the entry that remains, among names
        // starting with "教".
        list.findViewById<RecyclerView>(R.id.rcy).item(0).findViewById<View>(R.id.txt_del).performClick()
        idle()
        assertFalse(shownTexts(list).contains("教务系统"))
        assertTrue(server.requests().contains("DELETE /dev-api/mobile/main/collectDel/1/1"))
        val again = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("教师课表"), shownTexts(again).filter { it.startsWith("教") })
    }
}
