/*
 * Keeps SinaShareActivity's remaining-character counter in step with the share text.
 */
package com.oa.eastfirst.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ShareTextWatcher implements TextWatcher {
    final SinaShareActivity activity;

    ShareTextWatcher(SinaShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
        // Shows 140 minus the current length after each edit, with no clamping; 150 characters
        // shows -10.
        activity.remainCountText.setText(140 - len + "");
    }
}
