/*
 * Thread that, when run, saves the main screen's news channels through its NewsPager; it holds the
 * MainActivity and reads newsPager only inside run.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.newspager.NewsPager;

/**
 * Started when the main screen is left with back: stores the current user and other news
 * channels in the channel tables off the UI thread, so the next start shows the same channels.
 */
class ChannelSaveThread extends Thread {
    final MainActivity activity;

    ChannelSaveThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NewsPager pager = activity.newsPager;
        // With no pager yet nothing is written.
        if (pager != null) {
            // Both lists are loaded first, because saveChannelsToCache writes them as they are.
            pager.getUserTitles();
            pager.getOtherTitles();
            pager.saveChannelsToCache();
        }
    }
}
