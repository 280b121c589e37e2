package com.oa.eastfirst.activity;

import android.view.View;

class SettingClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Forwards every click to the activity's onSettingClick.
     */
    @Override
    public void onClick(View v) {
        activity.onSettingClick();
    }
}
