// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.model;

public interface ScheduleEnable {
    Schedule getSchedule();
}
