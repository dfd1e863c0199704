// Stand-in for BottomBarLayout's BottomBarItem (com.chaychan.library), written for this app.
package com.chaychan.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeria.module_main.R;

/**
 * Tab: icon (with a red dot at its corner) over a text. Attributes: iconNormal, iconSelected,
 * itemText, textColorNormal, textColorSelected. The selected state picks icon and text colour.
 */
public class BottomBarItem extends LinearLayout {
    private final ImageView icon;
    private final TextView text;
    private final View dot;
    private int normalIcon;
    private int selectedIcon;
    private int normalColor;
    private int selectedColor;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        normalIcon = a.getResourceId(R.styleable.BottomBarItem_iconNormal, 0);
        selectedIcon = a.getResourceId(R.styleable.BottomBarItem_iconSelected, 0);
        normalColor = a.getColor(R.styleable.BottomBarItem_textColorNormal, 0xFF999999);
        selectedColor = a.getColor(R.styleable.BottomBarItem_textColorSelected, 0xFF11A66A);
        CharSequence label = a.getText(R.styleable.BottomBarItem_itemText);
        a.recycle();
        float dp = getResources().getDisplayMetrics().density;
        FrameLayout box = new FrameLayout(context);
        icon = new ImageView(context);
        box.addView(icon, new FrameLayout.LayoutParams((int) (26 * dp), (int) (26 * dp)));
        dot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xFFFF0000);
        dot.setBackground(red);
        dot.setVisibility(GONE);
        box.addView(dot, new FrameLayout.LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.END));
        addView(box);
        text = new TextView(context);
        text.setText(label);
        text.setTextSize(12);
        addView(text);
        refresh();
    }

    public void setNormalIcon(int res) {
        normalIcon = res;
        refresh();
    }

    public void setSelectedIcon(int res) {
        selectedIcon = res;
        refresh();
    }

    /** Sets the selected text colour. */
    public void setTextColor(int color) {
        selectedColor = color;
        refresh();
    }

    public void showNotify() {
        dot.setVisibility(VISIBLE);
    }

    public void hideNotify() {
        dot.setVisibility(GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        if (icon == null) return;
        icon.setImageResource(isSelected() ? selectedIcon : normalIcon);
        text.setTextColor(isSelected() ? selectedColor : normalColor);
    }
}
