// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.model;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class ScheduleSupport {
    /** The week of today counted from startTime ("yyyy-MM-dd HH:mm:ss"): 1 in its first week, and before it. */
    public static int timeTransfrom(String startTime) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(startTime.substring(0, 10)), LocalDate.now());
        return days < 0 ? 1 : (int) (days / 7) + 1;
    }
}
