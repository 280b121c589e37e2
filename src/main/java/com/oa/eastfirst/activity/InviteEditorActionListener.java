/*
 * Editor action listener for the invite screen that always returns false, so it never consumes the
 * action and the text view's default handling still runs.
 */
package com.oa.eastfirst.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class InviteEditorActionListener implements TextView.OnEditorActionListener {

    final InviteFriendActivity activity;

    InviteEditorActionListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
