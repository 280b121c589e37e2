/*
 * Runnable created with a LoginActivity.LoginDataCallback; its run takes its context from
 * AppUtils.getContext() instead of an activity, so it does not depend on any screen still being
 * open.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.util.AppUtils;

class LoginBonusRunnable implements Runnable {

    final LoginActivity.LoginDataCallback callback;

    LoginBonusRunnable(LoginActivity.LoginDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Calls notifyChangedAsync(7) on the AccountManager built from the application context.
        AccountManager.getInstance(AppUtils.getContext()).notifyChangedAsync(7);
    }
}
