/*
 * Click handler for SettingActivity's night-mode row. It keeps the activity and leaves flipping,
 * saving and announcing the mode to toggleNightMode.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class NightModeClickListener implements View.OnClickListener {
    final SettingActivity activity;

    NightModeClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Forwards every click to the activity's toggleNightMode.
     */
    @Override
    public void onClick(View v) {
        activity.toggleNightMode();
    }
}
