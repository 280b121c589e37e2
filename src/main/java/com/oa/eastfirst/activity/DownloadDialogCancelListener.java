/*
 * Cancel handler for the network-change dialog that only dismisses the dialog it was built with.
 * No download call is made, so the download state is left as it was.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 网络切换弹出层取消下载点击事件
 *
 */

class DownloadDialogCancelListener implements View.OnClickListener {

    final DownloadActivity activity;

    /** 对话框 */
    final Dialog dialog;

    DownloadDialogCancelListener(DownloadActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
