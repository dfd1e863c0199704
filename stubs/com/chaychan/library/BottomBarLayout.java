// Stand-in for BottomBarLayout (com.chaychan.library), written for this app.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Horizontal bar whose {@link BottomBarItem} children are equal-width tabs; the first starts selected. */
public class BottomBarLayout extends LinearLayout {
    public interface OnItemSelectedListener {
        boolean onItemSelected(BottomBarItem item, int previousPosition, int currentPosition);
    }

    private OnItemSelectedListener listener;
    private int current;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            BottomBarItem item = (BottomBarItem) getChildAt(i);
            LayoutParams lp = (LayoutParams) item.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            final int position = i;
            item.setOnClickListener(v -> {
                if (listener == null || listener.onItemSelected(item, current, position)) select(position);
            });
        }
        select(0);
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
    }
}
