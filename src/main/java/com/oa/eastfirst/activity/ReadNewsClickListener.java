/*
 * Click handler that broadcasts the "read_news" intent through LocalBroadcastManager, so only
 * receivers inside this app get it. It then leaves the history screen through that activity's
 * onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * "去看新闻" on the empty history page: MainActivity's ReadNewsReceiver takes "read_news" and
 * returns to the news tab, so this screen only has to close.
 */
class ReadNewsClickListener implements View.OnClickListener {
    final HistoryReadActivity activity;

    ReadNewsClickListener(HistoryReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("read_news"));
        activity.onBackPressed();
    }
}
