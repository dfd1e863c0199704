/*
 * Checks the teacher timetable in four areas: which courses show for the week derived from the
 * stored term start "kxrq", switching weeks, the drill-down from a course to classes and students
 * with the call permission flow, and the week-number rule. open stores a term start two weeks
 * before today, so today falls in week 3. textView finds a view by exact text, depth first.
 * courses collects the timetable cells containing "@" and sorts them, so screen order does not
 * matter.
 */
package com.renmeria.module_main.activity.schedule

import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.blankj.utilcode.util.SPUtils
import com.renmeria.module_main.R
import com.zhuangfei.timetable.model.ScheduleSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class TeacherScheduleTest : AppTestBase() {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * With the start two weeks back, the rule checked in the last test puts today in week 3: 14
     * days gives week 3.
     */
    private val term = LocalDate.now().minusWeeks(2)

    private fun open(): TeacherScheduleActivity {
        signIn()
        SPUtils.getInstance().put("kxrq", term.toString())
        return Robolectric.buildActivity(TeacherScheduleActivity::class.java).setup().get().also { idle() }
    }

    /**
     * A leaf that does not match throws. runCatching turns a child's failure into null, so the
     * search moves on, and firstNotNullOf throws when no child matches.
     */
    private fun View.textView(text: String): View = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOf { runCatching { getChildAt(it).textView(text) }.getOrNull() }
        else -> throw NoSuchElementException(text)
    }

    private fun courses(a: TeacherScheduleActivity) =
        shownTexts(a.findViewById<View>(R.id.timetable_view)).filter { "@" in it }.sorted()

    @Test
    fun coursesOfTheShownWeekByKxrqAndWeekSwitch() {
        val a = open()
        val week = a.findViewById<View>(R.id.weekview)
        val week3 = courses(a)
        // Week 3 shows the course in room A101. Week 4 moves it to A102, and week 5 shows the week
        // 3 list again.
        assertEquals(listOf("程序设计\n@实验楼C305", "线性代数\n@教学楼B203", "高等数学A\n@教学楼A101"), week3)
        // The header date under Monday is expected to be the term start plus two weeks, shown as
        // day of month, so header dates follow the stored start.
        assert("周一\n" + term.plusWeeks(2).format(DateTimeFormatter.ofPattern("dd")) in shownTexts(a))
        assert("第3周\n本周" in shownTexts(week))
        week.textView("第4周").performClick()
        assertEquals(listOf("程序设计\n@实验楼C305", "线性代数\n@教学楼B203", "高等数学A\n@教学楼A102"), courses(a))
        assert("周三\n" + term.plusWeeks(3).plusDays(2).format(DateTimeFormatter.ofPattern("dd")) in shownTexts(a))
        week.textView("第5周").performClick()
        assertEquals(week3, courses(a))
    }

    @Test
    fun tapShowsWeekCoursesThenClassesThenStudentsToCallAndView() {
        val a = open()
        a.findViewById<View>(R.id.weekview).textView("第4周").performClick()
        a.findViewById<View>(R.id.timetable_view).textView("高等数学A\n@教学楼A102").performClick()
        val popup = ShadowDialog.getLatestDialog()
        // The popup lists only the tapped course, with its room, weekday and periods 3-4.
        assertEquals(listOf("高等数学A\n教学楼A102  周一 第3-4节"), shownTexts(popup.findViewById<View>(R.id.ll_courses)))
        popup.findViewById<View>(R.id.txt_all).performClick()
        val classes = launchNext()
        idle()
        (classes.window.decorView.textView("高等数学A（BJ2403）").parent as View).performClick()
        val students = launchNext()
        val extras = students.intent.extras!!
        // The students page receives the course code, class code, weekday "1" and periods "3-4" as
        // string extras.
        assertEquals(listOf("KC001", "BJ2403", "1", "3-4"), listOf("kcbm", "kkbjbm", "xqj", "jc").map { extras.getString(it) })
        idle()
        assert("黄同学" in shownTexts(students) && "陈同学" !in shownTexts(students))

        students.findViewById<View>(R.id.img_call).performClick()
        // The call button first starts an activity for the permission request. Clearing the
        // started list means the null check below only sees what follows the denial.
        val denied = launchNext()
        app.clearNextStartedActivities()
        denied.onRequestPermissionsResult(1, arrayOf(CALL_PHONE), intArrayOf(PERMISSION_DENIED))
        // Denied for good: not asked again.
        assertNull(app.nextStartedActivity)
        students.findViewById<View>(R.id.img_call).performClick()
        val ask = launchNext()
        app.grantPermissions(CALL_PHONE)
        // After the grant, the result starts an ACTION_CALL intent to the student's number.
        ask.onRequestPermissionsResult(1, arrayOf(CALL_PHONE), intArrayOf(PERMISSION_GRANTED))
        val call = app.nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:13800000003", call.action to call.data.toString())

        students.findViewById<View>(R.id.img_avatar).performClick()
        assert(ShadowDialog.getLatestDialog().findViewById<View>(com.renmeria.lib_common.R.id.img).isShown)
    }

    @Test
    fun weekNumberCountsWholeWeeksFromTermStart() {
        // Feeds a term start daysAgo days before today. A negative value puts the start in the
        // future.
        fun week(daysAgo: Long) = ScheduleSupport.timeTransfrom(LocalDate.now().minusDays(daysAgo).toString() + " 00:00:00")
        // A start 3 days ahead, today, or 6 days back all give week 1. Seven days back gives week
        // 2 and 20 days back gives week 3, so a week is seven whole days counted from the start,
        // plus one, and never less than 1.
        assertEquals(listOf(1, 1, 1, 2, 3), listOf(-3L, 0, 6, 7, 20).map(::week))
    }
}
