/*
 * Holds one course's placement for the timetable library. Each call to getSchedule copies every
 * field into a new Schedule. extras travels along with it, and ClassListActivity.start later reads
 * its "data" entry from there.
 */
package com.renmeria.module_main.bean

import com.zhuangfei.timetable.model.Schedule
import com.zhuangfei.timetable.model.ScheduleEnable

/** A teacher's course as the timetable places it. */
class MySubject : ScheduleEnable {
    var name: String? = null
    var room: String? = null
    var teacher: String? = null
    var start = 0
    var step = 0
    var day = 0
    var weekList: List<Int> = emptyList()
    var extras: Map<String, Any> = emptyMap()

    override fun getSchedule() = Schedule().also {
        it.name = name
        it.room = room
        it.teacher = teacher
        it.start = start
        it.step = step
        it.day = day
        it.weekList = weekList
        it.extras = extras
    }
}
