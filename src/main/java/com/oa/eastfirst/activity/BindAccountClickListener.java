/*
 * Reports bindTherdAccount when the settings entry is clicked, then opens UserCenterActivity with
 * the extra type set to 1.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.util.helper.ReportHelper;

class BindAccountClickListener implements View.OnClickListener {
    final SettingActivity activity;

    BindAccountClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("bindTherdAccount", null);
        Intent intent = new Intent();
        intent.setClass(activity, UserCenterActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        // The slide animations take effect because overridePendingTransition runs right after
        // startActivity.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
