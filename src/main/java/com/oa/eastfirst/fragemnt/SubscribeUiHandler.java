/*
 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
 * creates it.
 */
package com.oa.eastfirst.fragemnt;

import android.os.Handler;
import android.os.Message;

/**
 * Twin of GeneralNotifyHandler: message 0 shows the notify info; other codes are ignored.
 */
class SubscribeUiHandler extends Handler {
    final SubscribeNewsFragment fragment;

    SubscribeUiHandler(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Passes null as the notify argument.
            fragment.showNotifyInfo(null);
        }
    }
}
