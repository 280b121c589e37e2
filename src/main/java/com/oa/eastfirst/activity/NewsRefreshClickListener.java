/*
 * Click handler on the main screen's news tab that reloads the current page, except for the click
 * that comes from a user tab change.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

class NewsRefreshClickListener implements View.OnClickListener {

    final MainActivity activity;

    NewsRefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // radioUserChanged is cleared on every click, so a set flag skips exactly one reload and
        // the next click refreshes again.
        if (!activity.radioUserChanged) {
            ReportHelper.report("NewsRefresh", null);
            activity.reloadCurrentPage();
        }
        activity.radioUserChanged = false;
    }
}
