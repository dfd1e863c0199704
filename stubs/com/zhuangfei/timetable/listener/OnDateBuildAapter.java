// Stand-in for the TimetableView library (com.zhuangfei.timetable), written for this app.
package com.zhuangfei.timetable.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

/** Header cells: the month, then 周一..周日 with their day of month; today is highlighted in the current week. */
public class OnDateBuildAapter implements ISchedule.OnDateBuildListener {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    protected final TextView[] textViews = new TextView[8];
    private boolean thisWeek = true;

    @Override
    public View getDateView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        for (int i = 0; i < 8; i++) {
            textViews[i] = new TextView(context);
            textViews[i].setGravity(Gravity.CENTER);
            layout.addView(textViews[i], new LinearLayout.LayoutParams(0, -2, i == 0 ? 0.6f : 1f));
        }
        return layout;
    }

    @Override
    public void onUpdateDate(int curWeek, int targetWeek) {
        thisWeek = curWeek == targetWeek;
        onHighLight();
    }

    /** dates: the month, then the 7 days of month. */
    protected void setDates(List<String> dates) {
        if (textViews[0] == null) return;
        textViews[0].setText(dates.get(0) + "月");
        for (int i = 1; i < 8; i++) textViews[i].setText(WEEK[i - 1] + "\n" + dates.get(i));
    }

    @Override
    public void onHighLight() {
        if (textViews[0] == null) return;
        int today = LocalDate.now().getDayOfWeek().getValue();
        for (int i = 1; i < 8; i++)
            textViews[i].setBackgroundColor(thisWeek && i == today ? Color.parseColor("#3311A66A") : 0);
    }
}
