/*
 * Retry handler that checks the network type first. With type 0 it shows a toast. In state 256 on
 * type 2 it shows the activity's popup dialog. Otherwise, unless the state is 260, it refreshes
 * the hint and toggles the download.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 重试按钮点击事件
 */
class DownloadRetryClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    DownloadRetryClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int curNetworkType = DownloadActivity.getNetworkType(activity);
        if (curNetworkType == 0) {
            Toast.makeText(activity, "网络未连接，请检查网络后重试", Toast.LENGTH_SHORT).show();
        } else if (activity.downloadHelper.state == 256 && curNetworkType == 2) {
            activity.popupDialog.show();
        } else {
            if (activity.downloadHelper.state != 260) {
                activity.updateDownloadHint();
                activity.toggleDownload();
            }
        }
    }

}
