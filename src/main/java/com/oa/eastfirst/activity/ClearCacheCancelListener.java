/*
 * Built with a SettingActivity and a Dialog; the click uses only the dialog, so the activity is
 * left exactly as it was before the dialog opened.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;

class ClearCacheCancelListener implements View.OnClickListener {
    final SettingActivity activity;
    final Dialog dialog;

    ClearCacheCancelListener(SettingActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Closes only the dialog it was built with; nothing else changes.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
