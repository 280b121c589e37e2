/*
 * Shows a notice through NotificationHelper for messages whose what is 1 and whose obj is a
 * non-null String; other messages only get the normal dispatch.
 */
package com.oa.eastfirst.activity;

import android.os.Handler;
import android.os.Message;

import com.oa.eastfirst.util.NotificationHelper;

// 通知消息处理器
class NotifyMessageHandler extends Handler {
    final NotifyNewsDetailActivity activity;

    NotifyMessageHandler(NotifyNewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void dispatchMessage(Message msg) {
        // Overriding dispatchMessage runs the normal dispatch first and the notice after it; obj
        // must be a String or null, or the cast fails.
        super.dispatchMessage(msg);
        if (msg.what == 1) {
            String text = (String) msg.obj;
            if (text != null) {
                NotificationHelper.showNotice(this.activity, text);
            }
        }

    }
}
