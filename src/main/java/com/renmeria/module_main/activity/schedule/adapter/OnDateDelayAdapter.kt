package com.renmeria.module_main.activity.schedule.adapter

import com.zhuangfei.timetable.listener.OnDateBuildAapter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Header dates counted from the term start: [dateList] is week 1 (month, 7 days of month), [startTime] its first day. */
class OnDateDelayAdapter : OnDateBuildAapter() {
    var startTime = 0L
    var dateList: List<String> = emptyList()

    override fun onUpdateDate(curWeek: Int, targetWeek: Int) {
        super.onUpdateDate(curWeek, targetWeek)
        if (targetWeek <= 1) return setDates(dateList)
        val first = Instant.ofEpochMilli(startTime).atZone(ZoneId.systemDefault()).toLocalDate()
            .plusWeeks(targetWeek - 1L)
        val dd = DateTimeFormatter.ofPattern("dd")
        setDates(listOf(first.format(DateTimeFormatter.ofPattern("MM"))) + (0..6L).map { first.plusDays(it).format(dd) })
    }
}
