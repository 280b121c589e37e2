/*
 * Click handler for the invite screen's back button that calls onBackPressed, so the button
 * behaves like the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class InviteBackClickListener implements View.OnClickListener {
    final InviteFriendActivity activity;

    InviteBackClickListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
