package com.oa.eastfirst.activity;

import android.util.Log;
import android.view.View;

class MessageModeClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageModeClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("tag", "=====>" + activity.mode);
        // favoritesMode picks mode 1, otherwise mode 2. The current mode is only logged.
        if (activity.favoritesMode) {
            activity.setMode(1);
        } else {
            activity.setMode(2);
        }
    }
}
