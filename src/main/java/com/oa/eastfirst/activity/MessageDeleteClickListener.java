/*
 * Click handler for the message list's delete button. When something is selected it calls
 * setMode(3), which removes the selected messages through MessageManager, shows a toast and
 * reloads the list in mode 0.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class MessageDeleteClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageDeleteClickListener(MessageListActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless a message is selected. Otherwise it resets the label and switches to mode 3.
        if (activity.hasSelection) {
            activity.editButton.setText("编辑");
            activity.setMode(3);
        }
    }
}
