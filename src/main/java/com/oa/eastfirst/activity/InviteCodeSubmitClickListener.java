/*
 * Click handler that passes the code input's current text to submitInviteCode unchanged, so an
 * empty field is submitted as an empty string.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class InviteCodeSubmitClickListener implements View.OnClickListener {

    final InviteFriendActivity activity;

    InviteCodeSubmitClickListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitInviteCode(activity.codeInput.getText().toString());
    }
}
