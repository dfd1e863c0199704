// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.ISchedule;
import com.zhuangfei.timetable.listener.OnDateBuildAapter;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleEnable;

import java.util.ArrayList;
import java.util.List;

/** A week grid: a header, then a period column and one column per day holding the courses of the shown week. */
public class TimetableView extends LinearLayout {
    private final List<Schedule> schedules = new ArrayList<>();
    private final List<FrameLayout> dayColumns = new ArrayList<>();
    private int curWeek = 1, shownWeek = 1;
    private boolean showNotCurWeek = true, showWeekends = true;
    private ISchedule.OnDateBuildListener dateListener = new OnDateBuildAapter();
    private ISchedule.OnItemClickListener itemListener;

    public TimetableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TimetableView source(List<? extends ScheduleEnable> list) {
        schedules.clear();
        for (ScheduleEnable s : list) schedules.add(s.getSchedule());
        return this;
    }

    public TimetableView curWeek(int week) {
        curWeek = shownWeek = week;
        return this;
    }

    public int curWeek() {
        return curWeek;
    }

    public TimetableView isShowNotCurWeek(boolean show) {
        showNotCurWeek = show;
        return this;
    }

    public TimetableView isShowWeekends(boolean show) {
        showWeekends = show;
        return this;
    }

    public TimetableView callback(ISchedule.OnDateBuildListener listener) {
        dateListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnItemClickListener listener) {
        itemListener = listener;
        return this;
    }

    public ISchedule.OnDateBuildListener onDateBuildListener() {
        return dateListener;
    }

    private int cell() {
        return (int) (56 * getResources().getDisplayMetrics().density);
    }

    public void showView() {
        removeAllViews();
        dayColumns.clear();
        int days = showWeekends ? 7 : 5, periods = 12;
        for (Schedule s : schedules) periods = Math.max(periods, s.start + s.step - 1);
        ViewGroup header = (ViewGroup) dateListener.getDateView(getContext());
        for (int i = days + 1; i < header.getChildCount(); i++) header.getChildAt(i).setVisibility(GONE);
        addView(header);
        LinearLayout grid = new LinearLayout(getContext());
        LinearLayout periodColumn = new LinearLayout(getContext());
        periodColumn.setOrientation(VERTICAL);
        for (int p = 1; p <= periods; p++) {
            TextView tv = new TextView(getContext());
            tv.setText(String.valueOf(p));
            tv.setGravity(Gravity.CENTER);
            periodColumn.addView(tv, new LayoutParams(-1, cell()));
        }
        grid.addView(periodColumn, new LayoutParams(0, -2, 0.6f));
        for (int d = 0; d < days; d++) {
            FrameLayout column = new FrameLayout(getContext());
            dayColumns.add(column);
            grid.addView(column, new LayoutParams(0, periods * cell(), 1f));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(grid);
        addView(scroll, new LayoutParams(-1, 0, 1f));
        dateListener.onUpdateDate(curWeek, shownWeek);
        place();
    }

    /** Shows the courses of another week; curWeek() stays the current week. */
    public void changeWeekOnly(int week) {
        shownWeek = week;
        place();
    }

    private void place() {
        for (FrameLayout column : dayColumns) column.removeAllViews();
        for (final Schedule s : schedules) {
            boolean inWeek = s.weekList != null && s.weekList.contains(shownWeek);
            if (s.day < 1 || s.day > dayColumns.size() || !inWeek && !showNotCurWeek) continue;
            TextView tv = new TextView(getContext());
            tv.setText(inWeek ? s.name + "\n@" + s.room : "[非本周]" + s.name);
            tv.setTextColor(Color.WHITE);
            // Courses of the shown week all get one fixed green here, where the library gives each
            // course a colour from its colour pool.
            tv.setBackgroundColor(inWeek ? Color.parseColor("#11A66A") : Color.LTGRAY);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, s.step * cell() - 2);
            lp.topMargin = (s.start - 1) * cell();
            tv.setOnClickListener(v -> {
                if (itemListener != null) itemListener.onItemClick(v, at(s.day, s.start, s.start + s.step - 1));
            });
            dayColumns.get(s.day - 1).addView(tv, lp);
        }
    }

    private List<Schedule> at(int day, int from, int to) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : schedules)
            if (s.day == day && s.start <= to && s.start + s.step - 1 >= from) list.add(s);
        return list;
    }
}
