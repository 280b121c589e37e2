/*
 * Click handler for the login screen's back button that calls onBackPressed, so it behaves like
 * the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginBackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
