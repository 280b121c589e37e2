/*
 * Handles the current-version entry in settings: each click reports CurrentVersion, then runs the
 * activity's checkVersion.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

class VersionClickListener implements View.OnClickListener {
    final SettingActivity activity;

    VersionClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("CurrentVersion", null);
        activity.checkVersion();
    }
}
