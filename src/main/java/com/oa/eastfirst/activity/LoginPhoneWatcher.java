/*
 * Text watcher that resets the login form when the phone field becomes empty. It unchecks the
 * remember box and clears the password input if that view exists.
 */
package com.oa.eastfirst.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class LoginPhoneWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginPhoneWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Only the transition to empty matters: any non-empty text leaves the checkbox and
        // password as they are.
        if (TextUtils.isEmpty(s.toString())) {
            activity.phoneInput.setText("");
            activity.rememberCheckBox.setChecked(false);
            if (activity.passwordInput != null) {
                activity.passwordInput.setPassword("");
            }
        }
    }
}
