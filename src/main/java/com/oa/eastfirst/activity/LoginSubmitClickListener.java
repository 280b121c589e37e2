/*
 * Click handler for the login button that hides the keyboard first and calls submitLogin only when
 * validateInput returns true.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class LoginSubmitClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginSubmitClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        if (activity.validateInput()) {
            activity.submitLogin();
        }
    }
}
