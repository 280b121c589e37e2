package com.oa.eastfirst.newspager;

import android.os.Handler;
import android.view.View;

/** Shows the notify layout and hides it again after 2 seconds. */
class ShowTipLong implements Runnable {

    final NewsPager owner;

    ShowTipLong(NewsPager owner) {
        this.owner = owner;
    }

    public void run() {
        owner.notifyLayout.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so run must be called on a Looper
        // thread.
        new Handler().postDelayed(new HideTipLong(this), 2000);
    }
}
