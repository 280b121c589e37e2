/*
 * Sets popupDismissed on the settings activity before calling its onPopupDismiss, so that method
 * already sees the flag set.
 */
package com.oa.eastfirst.activity;

import android.widget.PopupWindow;

// 浮层隐藏监听
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final SettingActivity activity;

    PopupDismissListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popupDismissed = true;
        activity.onPopupDismiss();
    }
}
