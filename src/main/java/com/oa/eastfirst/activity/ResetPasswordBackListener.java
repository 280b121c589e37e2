/*
 * Handles the back button on the reset-password page: a click runs the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class ResetPasswordBackListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    ResetPasswordBackListener(ResetPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
