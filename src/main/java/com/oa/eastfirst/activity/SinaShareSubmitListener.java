/*
 * Handles the send button: share runs only when the activity's checkContent accepts the text;
 * otherwise the click does nothing.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class SinaShareSubmitListener implements View.OnClickListener {
    final SinaShareActivity activity;

    SinaShareSubmitListener(SinaShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkContent()) {
            activity.share();
        }
    }
}
