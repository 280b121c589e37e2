/*
 * Adapter that forwards the login confirm dialog's OnLogin to confirmLogin and its OnCancel to
 * cancelLogin on the LoginActivity.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.dialog.LoginConfirmDialog.ConfirmDialogListener;

class LoginResultListener implements ConfirmDialogListener {

    final LoginActivity activity;

    LoginResultListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnLogin() {
        activity.confirmLogin();
    }

    @Override
    public void OnCancel() {
        activity.cancelLogin();
    }
}
