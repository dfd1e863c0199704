// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.listener;

import android.content.Context;
import android.view.View;

import com.zhuangfei.timetable.model.Schedule;

import java.util.List;

public interface ISchedule {
    interface OnItemClickListener {
        /** All courses, of any week, at the tapped day and periods. */
        void onItemClick(View v, List<Schedule> scheduleList);
    }

    /** The grid's header: a month cell and the 7 day cells. */
    interface OnDateBuildListener {
        View getDateView(Context context);

        void onUpdateDate(int curWeek, int targetWeek);

        void onHighLight();
    }
}
