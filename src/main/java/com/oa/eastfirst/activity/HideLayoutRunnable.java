/*
 * Runnable that reaches the activity through its enclosing NetworkErrorRunnable and hides that
 * activity's notifyView with GONE.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class HideLayoutRunnable implements Runnable {
    final NetworkErrorRunnable outer;

    HideLayoutRunnable(NetworkErrorRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.notifyView.setVisibility(View.GONE);
    }
}
