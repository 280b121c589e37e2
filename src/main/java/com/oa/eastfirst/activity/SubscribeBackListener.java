/*
 * Handles the back button on the subscribe page: a click runs the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class SubscribeBackListener implements View.OnClickListener {
    final SubScribtActivity activity;

    SubscribeBackListener(SubScribtActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
