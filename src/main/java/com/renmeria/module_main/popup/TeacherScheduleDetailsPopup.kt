/*
 * Adds one TextView per passed Schedule to ll_courses, then offers two buttons: close, or the all
 * action, which dismisses the popup before running action.
 */
package com.renmeria.module_main.popup

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.renmeria.module_main.R
import com.zhuangfei.timetable.model.Schedule

/** The courses at a tapped place of the timetable; the action goes on to their classes. */
class TeacherScheduleDetailsPopup(
    context: Context,
    private val list: List<Schedule>,
    private val action: () -> Unit,
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_teacher_schedule_details

    override fun onCreate() {
        val box = findViewById<LinearLayout>(R.id.ll_courses)
        list.forEach {
            box.addView(TextView(context).apply {
                // day must be 1..7 to index 一二三四五六日. The periods run from start to start + step -
                // 1, so start 3 with step 2 gives 第3-4节.
                text = "${it.name}\n${it.room}  周${"一二三四五六日"[it.day - 1]} 第${it.start}-${it.start + it.step - 1}节"
                // These padding values are raw pixels, not dp.
                setPadding(0, 12, 0, 12)
            })
        }
        findViewById<View>(R.id.txt_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.txt_all).setOnClickListener {
            dismiss()
            action()
        }
    }
}
