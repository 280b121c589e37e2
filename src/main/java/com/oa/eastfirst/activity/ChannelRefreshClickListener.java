package com.oa.eastfirst.activity;

import android.view.View;

class ChannelRefreshClickListener implements View.OnClickListener {
    final ChannelManageActivity activity;

    ChannelRefreshClickListener(ChannelManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click only turns editing off; nothing is reloaded here.
        activity.setEditing(false);
    }
}
