/*
 * Delayed second step of MyXGPushBaseReceiver's text-message handling. When run, it shows the push
 * notification unless AccountManager.needsRefresh is set. In that case it clears the flag and
 * shows nothing.
 */
package com.oa.eastfirst.receiver;

import android.content.Context;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.domain.NewsPushInfo;
import com.oa.eastfirst.util.NotificationHelper;

class PushNotifyTask implements Runnable {
    final Context appContext;
    final NewsPushInfo pushInfo;
    final MyXGPushBaseReceiver owner;

    PushNotifyTask(MyXGPushBaseReceiver owner, Context appContext, NewsPushInfo pushInfo) {
        this.owner = owner;
        this.appContext = appContext;
        this.pushInfo = pushInfo;
    }

    @Override
    public void run() {
        // 标记已置位时只复位标记，不显示通知
        if (AccountManager.getInstance(appContext).needsRefresh) {
            // Clearing the flag means it suppresses only this one notification; the next push is
            // shown unless the flag is set again.
            AccountManager.getInstance(appContext).needsRefresh = false;
            return;
        }
        NotificationHelper.showNotification(appContext, pushInfo);
    }
}
