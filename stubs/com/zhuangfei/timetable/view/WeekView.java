// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.IWeekView;
import com.zhuangfei.timetable.model.ScheduleEnable;

import java.util.List;

/** The week bar: one tappable item per week, 1..the last week of the courses (20 without courses). */
public class WeekView extends HorizontalScrollView {
    private int curWeek = 1, maxWeek = 20;
    private IWeekView.OnWeekItemClickedListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekView curWeek(int week) {
        curWeek = week;
        return this;
    }

    public WeekView source(List<? extends ScheduleEnable> list) {
        int max = 0;
        for (ScheduleEnable s : list)
            for (int w : s.getSchedule().weekList) max = Math.max(max, w);
        maxWeek = max > 0 ? max : 20;
        return this;
    }

    public WeekView callback(IWeekView.OnWeekItemClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public WeekView isShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    /**
     * Items are plain text labels, where the library's week bar also draws a small preview of each
     * week's courses.
     */
    public void showView() {
        removeAllViews();
        LinearLayout items = new LinearLayout(getContext());
        for (int w = 1; w <= maxWeek; w++) {
            final int week = w;
            TextView tv = new TextView(getContext());
            tv.setText(w == curWeek ? "第" + w + "周\n本周" : "第" + w + "周");
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(24, 12, 24, 12);
            tv.setOnClickListener(v -> {
                for (int i = 0; i < items.getChildCount(); i++) items.getChildAt(i).setBackgroundColor(0);
                v.setBackgroundColor(Color.parseColor("#3311A66A"));
                if (listener != null) listener.onWeekClicked(week);
            });
            items.addView(tv);
        }
        addView(items);
    }
}
