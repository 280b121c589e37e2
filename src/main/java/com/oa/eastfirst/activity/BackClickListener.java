/*
 * Click handler that passes the click on to the history activity's onBackPressed, so the title
 * bar's back button acts like the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 阅读历史标题栏返回按钮
class BackClickListener implements View.OnClickListener {
    final HistoryReadActivity activity;

    BackClickListener(HistoryReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
