/*
 * Click handler for the message list's back button that calls onBackPressed, so it behaves like
 * the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class MessageListBackClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageListBackClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
