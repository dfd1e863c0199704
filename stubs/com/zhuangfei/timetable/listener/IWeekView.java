// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.listener;

public interface IWeekView {
    interface OnWeekItemClickedListener {
        void onWeekClicked(int week);
    }
}
