/*
 * Listener that SildingFinishLayout calls when its slide-to-close gesture completes. It routes the
 * gesture to NewsDetailActivity.onBackPressed, so whatever back handling that activity does also
 * applies to the slide.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.view.SildingFinishLayout;

/**
 * The page was slid away: leave it as the back key does (the slide is only allowed while the web
 * view cannot go back), so push-opened pages still return to the start screen.
 */
class NewsSlidingFinishListener implements SildingFinishLayout.OnSildingFinishListener {
    final NewsDetailActivity activity;

    NewsSlidingFinishListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSildingFinish() {
        activity.onBackPressed();
    }
}
