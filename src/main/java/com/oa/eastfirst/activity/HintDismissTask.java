/*
 * Runnable that sets the activity's hintView to GONE; how long it waits depends on where it is
 * posted.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 5秒后隐藏历史条数提示
class HintDismissTask implements Runnable {
    final HistoryReadActivity activity;

    HintDismissTask(HistoryReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hintView.setVisibility(View.GONE);
    }
}
