/*
 * Forwards the click to IntegralActivity.onBackPressed, so any back logic there also runs for this
 * button.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class IntegralBackListener implements View.OnClickListener {
    final IntegralActivity activity;

    IntegralBackListener(IntegralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
