/*
 * Sends the click to the activity's onBackPressed, so this button behaves exactly like the system
 * back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class FeedbackBackClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackBackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
