// Stand-in for XPopup (com.lxj.xpopup), written for this app.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/** Title (when non-empty), content and the buttons "取消" / "确定", built in code. */
public class ConfirmPopupView extends CenterPopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener confirm;
    private final OnCancelListener cancel;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content,
                            OnConfirmListener confirm, OnCancelListener cancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate() {
        Context c = getContext();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(c);
            t.setText(title);
            t.setTextSize(17);
            t.setTextColor(0xFF333333);
            box.addView(t);
        }
        TextView text = new TextView(c);
        text.setText(content);
        text.setTextColor(0xFF666666);
        text.setPadding(0, pad, 0, pad);
        box.addView(text);
        LinearLayout row = new LinearLayout(c);
        Button no = new Button(c);
        no.setText("取消");
        no.setOnClickListener(v -> {
            if (cancel != null) cancel.onCancel();
            dismiss();
        });
        Button yes = new Button(c);
        yes.setText("确定");
        // This button always calls dismiss after the listener. In XPopup, confirm dismisses only
        // when the popup's autoDismiss option is on, which is the default.
        yes.setOnClickListener(v -> {
            if (confirm != null) confirm.onConfirm();
            dismiss();
        });
        row.addView(no, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(yes, new LinearLayout.LayoutParams(0, -2, 1));
        box.addView(row);
        addView(box, new LayoutParams((int) (280 * getResources().getDisplayMetrics().density), -2));
    }
}
