// Stand-in for XPopup (com.lxj.xpopup), written for this app.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean backPressed = true;
        private boolean touchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean value) {
            backPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            touchOutside = value;
            return this;
        }

        /**
         * Copies only the two dismiss flags, since this stub's Builder offers no other XPopup
         * options.
         */
        public BasePopupView asCustom(BasePopupView popup) {
            popup.dismissOnBackPressed = backPressed;
            popup.dismissOnTouchOutside = touchOutside;
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirm) {
            return asConfirm(title, content, confirm, null);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          OnConfirmListener confirm, OnCancelListener cancel) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(context, title, content, confirm, cancel));
        }
    }
}
