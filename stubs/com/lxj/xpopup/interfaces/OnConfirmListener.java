// Stand-in for XPopup (com.lxj.xpopup), written for this app.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
