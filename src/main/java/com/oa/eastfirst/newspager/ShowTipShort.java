package com.oa.eastfirst.newspager;

import android.os.Handler;
import android.view.View;

/** Shows the notify layout and hides it again after 1.8 seconds. */
class ShowTipShort implements Runnable {

    final NewsPager owner;

    ShowTipShort(NewsPager owner) {
        this.owner = owner;
    }

    public void run() {
        owner.notifyLayout.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so run must be called on a Looper
        // thread.
        new Handler().postDelayed(new HideTipShort(this), 1800);
    }
}
