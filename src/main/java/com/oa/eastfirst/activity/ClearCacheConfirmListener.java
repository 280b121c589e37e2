/*
 * Confirms the clear-cache dialog by reporting clearCache and clearing the activity's data, image
 * and web caches. It then deletes the app cache directory, resets ChannelDownloader, shows
 * clearedCacheSize as the new size and closes the dialog.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;

import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ChannelDownloader;
import com.oa.eastfirst.util.helper.ReportHelper;

class ClearCacheConfirmListener implements View.OnClickListener {
    final SettingActivity activity;
    final Dialog dialog;

    ClearCacheConfirmListener(SettingActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("clearCache", null);
        activity.clearDataCache();
        activity.clearImageCache();
        activity.clearWebCache();
        SettingActivity.deleteDir(AppUtils.getContext().getCacheDir());
        ChannelDownloader.getInstance().reset();
        activity.cacheSizeText.setText(activity.clearedCacheSize);
        // The dialog closes only after every clearing step above has returned.
        this.dialog.dismiss();
    }
}
