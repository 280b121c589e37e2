/*
 * Checked-change listener that copies the remember-password checkbox state into
 * activity.rememberPassword; both branches amount to assigning isChecked.
 */
package com.oa.eastfirst.activity;

import android.widget.CompoundButton;

class RememberPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    RememberPasswordCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.rememberPassword = true;
        } else {
            activity.rememberPassword = false;
        }
    }
}
