/*
 * Click handler that toggles the message list between mode 0 and mode 1.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class MessageEditToggleClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageEditToggleClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In mode 0 the button text becomes "取消" and the mode becomes 1. Any other mode resets the
        // text to "编辑" and the mode to 0.
        if (activity.mode == 0) {
            activity.editButton.setText("取消");
            activity.setMode(1);
        } else {
            activity.editButton.setText("编辑");
            activity.setMode(0);
        }
    }
}
