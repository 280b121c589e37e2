/*
 * Hides the news pager's notify layout when run; ShowTipShort posts it 1.8 seconds after showing
 * that layout.
 */
package com.oa.eastfirst.newspager;

import android.view.View;

/** Hides the notify layout. */
class HideTipShort implements Runnable {

    final ShowTipShort owner;

    HideTipShort(ShowTipShort owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.notifyLayout.setVisibility(View.GONE);
    }
}
