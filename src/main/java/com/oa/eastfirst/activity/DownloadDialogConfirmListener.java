/*
 * Continue handler for the network-change dialog. It dismisses the dialog first, then calls the
 * activity's toggleDownload so the download goes ahead.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 网络切换弹出层继续下载点击事件
 */
class DownloadDialogConfirmListener implements View.OnClickListener {

    final DownloadActivity activity;

    /** 对话框 */
    final Dialog dialog;

    DownloadDialogConfirmListener(DownloadActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.toggleDownload();
    }

}
