/*
 * Main-thread runnable that shows or hides MainActivity's sign panel according to the fetched
 * SignInfo.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.domain.SignInfo;

class SignStatusUpdateRunnable implements Runnable {
    final SignInfoLoadRunnable loader;
    final SignInfo signInfo;

    SignStatusUpdateRunnable(SignInfoLoadRunnable loader, SignInfo signInfo) {
        this.loader = loader;
        this.signInfo = signInfo;
    }

    @Override
    public void run() {
        if (loader.activity.getSignPanel() != null) {
            // Signed today hides the panel. Not signed shows it only while the account is online.
            // Not signed and offline leaves the panel's visibility unchanged.
            if (signInfo.isToday_signed()) {
                loader.activity.getSignPanel().setRootVisible(false);
            } else if (AccountManager.getInstance(loader.activity).isOnLine()) {
                loader.activity.getSignPanel().setRootVisible(true);
            }
        }
    }
}
