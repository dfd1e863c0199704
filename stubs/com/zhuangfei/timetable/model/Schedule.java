// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.model;

import java.util.List;
import java.util.Map;

/** A course: day 1 (Monday)..7, periods start..start+step-1, the weeks it runs in. */
public class Schedule {
    public String name, room, teacher;
    public int start, step, day;
    public List<Integer> weekList;
    public Map<String, Object> extras;
}
