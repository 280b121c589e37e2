/*
 * Click listener that holds a SettingActivity and sends every click, whatever view was clicked, to
 * its onTextSizeClick; it keeps no other state.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class TextSizeClickListener implements View.OnClickListener {
    final SettingActivity activity;

    TextSizeClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Forwards every click to the activity's onTextSizeClick.
     */
    @Override
    public void onClick(View v) {
        activity.onTextSizeClick();
    }
}
