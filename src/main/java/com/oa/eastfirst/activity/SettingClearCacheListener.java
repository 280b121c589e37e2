/*
 * Handles a tap on the settings screen's clear-cache control, choosing among three outcomes by the
 * ChannelDownloader singleton's state. It either refuses with a toast, clears every cache at once,
 * or opens a confirmation dialog. The work is done through fields and helpers on the owning
 * SettingActivity. The dialog's views are stored on that activity so that
 * SettingActivity.initClearDialog can wire them.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ChannelDownloader;
import com.oa.eastfirst.util.helper.ReportHelper;

class SettingClearCacheListener implements View.OnClickListener {
    /**
     * The activity whose cache helpers, cache-size label and dialog fields this listener reads and
     * writes.
     */
    final SettingActivity activity;

    SettingClearCacheListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Branches on ChannelDownloader state: 257 refuses with a toast, 256 or 258 asks for
     * confirmation, and any other state clears at once.
     */
    public void onClick(View v) {
        // State is read from the singleton on each comparison rather than cached, so all three
        // checks see the downloader's current value.
        if (ChannelDownloader.getInstance().state == 257) {
            MToast.showToast(activity, "正在下载离线数据，暂时不能清除缓存!", Toast.LENGTH_SHORT);
        } else if (ChannelDownloader.getInstance().state != 256 && ChannelDownloader.getInstance().state != 258) {
            ReportHelper.report("clearCache", null);
            activity.clearDataCache();
            activity.clearImageCache();
            activity.clearWebCache();
            // After the specific caches, the whole app cache directory is deleted too.
            SettingActivity.deleteDir(AppUtils.getContext().getCacheDir());
            // The label is set to the activity's stored cleared-size text instead of measuring the
            // directories again.
            activity.cacheSizeText.setText(activity.clearedCacheSize);
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.popup_download_clear, null);
            // Kept on the activity rather than as locals, because initClearDialog reads these two
            // views from there after show.
            activity.downloadClearOk = (TextView) dialogView.findViewById(R.id.download_clear_ok);
            activity.downloadClearCancel = (TextView) dialogView.findViewById(R.id.download_clear_cancel);
            Dialog dialog = new Dialog(activity, R.style.WeslyDialog);
            dialog.setContentView(dialogView);
            dialog.show();
            // The dialog's buttons are wired after show, using the views stored on the activity.
            SettingActivity.initClearDialog(activity, dialog);
        }

    }
}
