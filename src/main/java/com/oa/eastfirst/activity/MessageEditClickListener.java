package com.oa.eastfirst.activity;

import android.view.View;

class MessageEditClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageEditClickListener(MessageListActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless editable. Otherwise it resets the label and switches to mode 3.
        if (activity.editable) {
            activity.editButton.setText("编辑");
            activity.setMode(3);
        }
    }
}
