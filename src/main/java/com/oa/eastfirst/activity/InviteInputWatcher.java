/*
 * Text watcher that shows the confirm button only while the invite code field holds at least one
 * character.
 */
package com.oa.eastfirst.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InviteInputWatcher implements TextWatcher {

    final InviteFriendActivity activity;

    InviteInputWatcher(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This check runs on every edit, so deleting the last character hides the button again
        // immediately.
        if (s.length() > 0) {
            activity.confirmButton.setVisibility(View.VISIBLE);
        } else {
            activity.confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only onTextChanged does any work; the before and after callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
