/*
 * Handles submit: collectInput runs first so that validateInput checks the current field values,
 * and resetPassword runs only when validation passes.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class ResetPasswordSubmitListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    ResetPasswordSubmitListener(ResetPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.collectInput();
        if (activity.validateInput()) {
            activity.resetPassword();
        }
    }
}
