/*
 * Worker thread that writes MainActivity's user and other channel lists to the channel database
 * through ChannelManager.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.sign.ChannelManager;

class MainCacheThread extends Thread {
    final MainActivity activity;

    MainCacheThread(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // clear runs before both saves, so entries from before this write are removed before the
        // two current lists are stored.
        ChannelManager.getInstance(BaseApplication.getChannelDbHelper()).clear();
        ChannelManager.getInstance(BaseApplication.getChannelDbHelper()).saveUserChannels(activity.userChannels);
        ChannelManager.getInstance(BaseApplication.getChannelDbHelper()).saveOtherChannels(activity.otherChannels);
    }
}
