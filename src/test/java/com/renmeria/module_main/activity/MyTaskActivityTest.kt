/*
 * Exercises the task screen's three pages against the server: waiting tasks and where they lead,
 * paged finished tasks with failure recovery and search, and applied tasks with status labels. The
 * "index" extra chooses the page. open signs in before building the activity, so each page loads
 * with a token. list() returns the root view of the one visible TaskListFragment, and subjects()
 * reads row subjects from its adapter.
 */
package com.renmeria.module_main.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.TaskAdapter
import com.renmeria.module_main.fragment.TaskListFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 2000dp-tall screen lets each RecyclerView lay out its rows, so getChildAt can reach rows
 * that would otherwise be off screen.
 */
@Config(qualifiers = "h2000dp")
class MyTaskActivityTest : AppTestBase() {
    private fun open(index: Int): MyTaskActivity {
        signIn()
        val intent = android.content.Intent().putExtra("index", index)
        return Robolectric.buildActivity(MyTaskActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * single throws if zero or several task list fragments are visible, which also checks that
     * only the chosen page is shown.
     */
    private fun MyTaskActivity.list() = supportFragmentManager.fragments.filterIsInstance<TaskListFragment>().single { it.isVisible }.requireView()

    /**
     * Reads the adapter's data rather than views, so rows that are not laid out still count.
     */
    private fun subjects(v: View) = (v.findViewById<RecyclerView>(R.id.rcy).adapter as TaskAdapter).data.map { it.subject }

    @Test
    fun waitingTasksShowAndOpenTheirPageOrMiniProgram() {
        val a = open(0)
        val texts = shownTexts(a)
        assert("请假审批：陈同学" in texts && "2026-03-01 08:30:00" in texts && "所属应用：财务系统" in texts)
        assertEquals(2, subjects(a.list()).size)
        val rcy = a.list().findViewById<RecyclerView>(R.id.rcy)
        rcy.getChildAt(0).performClick()
        // The first task opens its page URL through the started activity's content extra. The
        // second is a mini program entry and only shows a toast.
        assertEquals("https://ywtb.campus.example/h5/task?id=1", shadowOf(a).nextStartedActivity.getStringExtra("content"))
        rcy.getChildAt(1).performClick()
        idle()
        assertEquals("此应用为微信小程序，请先安装微信", latestToast())
    }

    @Test
    fun finishedTasksPageRefreshAndSearchKeepsFiltering() {
        val a = open(1)
        val v = a.list()
        val srl = v.findViewById<SmartRefreshLayout>(R.id.srl)
        assertEquals((1..20).map { "已办事项%02d".format(it) }, subjects(v))
        // With the list path in server.cutOff, this load-more is expected to fail. The footer must
        // leave the Loading state, and a toast must appear.
        server.cutOff += "/dev-api/mobile/user/waitTaskList/ywtb"
        srl.autoLoadMore(); idle()
        assertNotEquals(RefreshState.Loading, srl.state)
        assertNotNull(latestToast())
        // Waits for the layout to return to None so that the next autoLoadMore is accepted.
        idleUntil { srl.state == RefreshState.None }
        server.cutOff.clear()
        srl.autoLoadMore(); idle()
        // The first page held 20 subjects and the retried load adds one, giving 21. A further load
        // adds nothing, and autoLoadMore then returns false because there is no more data.
        assertEquals(21, subjects(v).size)
        srl.autoLoadMore(); idle()
        assertEquals(21, subjects(v).size)
        assertFalse(srl.autoLoadMore())

        val search = a.findViewById<EditText>(R.id.et_search)
        search.setText("事项1")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
        // Of 已办事项01 to 21, only 10 to 19 contain "事项1". Item 01 holds "项01" and item 21 holds
        // "项21", so neither matches, leaving ten subjects.
        assertEquals((10..19).map { "已办事项$it" }, subjects(v))
        // Refresh keeps the keyword, so the count stays at 10 instead of going back to the
        // unfiltered first page.
        srl.autoRefresh(); idle()
        assertEquals(10, subjects(v).size)
        search.setText("没有这项")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
        // A keyword with no match empties the list and also disables load-more.
        assertEquals(emptyList<String>(), subjects(v))
        assertFalse(srl.autoLoadMore())
    }

    @Test
    fun appliedTasksShowStatusLabelsAndProcessImage() {
        val a = open(2)
        val texts = shownTexts(a)
        assert(listOf("进行中", "已结束", "强行中止", "当前节点：部门审核", "当前节点处理人：张老师").all { it in texts })
        // Takes the txt_sel view of the first three rows. Only the first row's is visible, and
        // clicking it opens the process image URL.
        val sel = a.findViewById<RecyclerView>(R.id.rcy_apply).let { r -> (0 until 3).map { r.getChildAt(it).findViewById<View>(R.id.txt_sel) } }
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), sel.map { it.visibility })
        sel[0].performClick()
        assertEquals("https://ywtb.campus.example/process/img?id=11", shadowOf(a).nextStartedActivity.getStringExtra("content"))
    }
}
