/*
 * Back-button handler for the download queue that delegates to the activity's onBackPressed, so it
 * acts like the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 下载队列界面返回按钮点击事件
 *
 */

class DownloadBackClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    DownloadBackClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
