package com.oa.eastfirst.activity;

import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;

/**
 * 开关按钮点击事件
 */
class DownloadNightToggleListener implements View.OnClickListener {

    final DownloadActivity activity;

    DownloadNightToggleListener(DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * loadEnabled is flipped first, so the branches test the new value. The night style is set only
     * when loadEnabled becomes true and isNightMode is set.
     */
    @Override
    public void onClick(View v) {
        activity.downloadHelper.loadEnabled = !activity.downloadHelper.loadEnabled;
        if (!activity.downloadHelper.loadEnabled) {
            activity.downloadNotifyIcon.setImageResource(R.drawable.down_night_off);
        } else if (BaseApplication.isNightMode){
            activity.setTheme(R.style.night_down);
            activity.downloadNotifyIcon.setImageResource(R.drawable.down_night_open);
        } else {
            activity.downloadNotifyIcon.setImageResource(R.drawable.down_day_open);
        }
    }
}
