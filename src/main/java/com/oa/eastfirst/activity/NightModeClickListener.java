package com.oa.eastfirst.activity;

import android.view.View;

class SettingActionListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingActionListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Forwards every click to the activity's onSettingAction.
     */
    @Override
    public void onClick(View v) {
        activity.onSettingAction();
    }
}
