/*
 * Select-all toggle. With everything selected it goes to mode 1, which setMode leaves with an
 * empty selection; otherwise it goes to mode 2, which selects every message. Both paths repaint
 * through updateSelection.
 */
package com.oa.eastfirst.activity;

import android.util.Log;
import android.view.View;

class MessageSelectAllClickListener implements View.OnClickListener {
    final MessageListActivity activity;

    MessageSelectAllClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("tag", "=====>" + activity.mode);
        // allSelected picks mode 1, otherwise mode 2. The current mode is only logged.
        if (activity.allSelected) {
            activity.setMode(1);
        } else {
            activity.setMode(2);
        }
    }
}
