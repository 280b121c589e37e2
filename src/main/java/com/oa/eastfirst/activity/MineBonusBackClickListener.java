/*
 * Click handler for the bonus screen's back button that calls onBackPressed, matching the system
 * back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class MineBonusBackClickListener implements View.OnClickListener {
    final MineBonusActivity activity;

    MineBonusBackClickListener(MineBonusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
