/*
 * Click handler bound to one ChannelManageActivity; all edit-mode state and UI changes live in the
 * activity, and this class only forwards the click.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class ChannelEditClickListener implements View.OnClickListener {
    final ChannelManageActivity activity;

    ChannelEditClickListener(ChannelManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Toggles edit mode through setEditing(false); nothing is reloaded here.
        activity.setEditing(false);
    }
}
