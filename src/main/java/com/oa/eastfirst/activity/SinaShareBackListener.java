/*
 * Handles the back button on the share page: a click runs the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class SinaShareBackListener implements View.OnClickListener {
    final SinaShareActivity activity;

    SinaShareBackListener(SinaShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
