/*
 * Hides the news pager's notify layout when run; ShowTipLong posts it two seconds after showing
 * that layout.
 */
package com.oa.eastfirst.newspager;

import android.view.View;

/** Hides the notify layout. */
class HideTipLong implements Runnable {

    final ShowTipLong owner;

    HideTipLong(ShowTipLong owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.notifyLayout.setVisibility(View.GONE);
    }
}
