/*
 * Bridges the two LoginDialog callbacks to NewsDetailActivity methods; it holds only the activity,
 * so what happens after login or cancel is decided there.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.dialog.LoginDialog;

/**
 * Login prompt shown before sharing. Confirming opens the login screen; cancelling goes on to
 * share without logging in.
 */
class IntegralPromptListener implements LoginDialog.ConfirmDialogListener {
    final NewsDetailActivity activity;

    IntegralPromptListener(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void OnLogin() {
        activity.startLoginActivity();

    }

    @Override
    public void OnCancel() {
        activity.showShareDialog();
    }
}
