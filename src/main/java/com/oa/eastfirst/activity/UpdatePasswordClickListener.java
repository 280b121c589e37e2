/*
 * Reports updatePassword when the settings entry is clicked, then opens UpdateActivity with a
 * right-to-left slide transition.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.util.helper.ReportHelper;

class UpdatePasswordClickListener implements View.OnClickListener {
    final SettingActivity activity;

    UpdatePasswordClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("updatePassword", null);
        activity.startActivity(new Intent(activity, UpdateActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
