/*
 * Registered on the red point's tree observer; the first layout pass sets pageWidth on
 * GuideActivity.
 */
package com.oa.eastfirst.activity;

import android.view.ViewTreeObserver;

/**
 * Measures, once the guide is laid out, how far the red point moves per page: the distance
 * between the first two grey points. Removes itself after the first layout.
 */
class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GuideActivity activity;

    GuideLayoutListener(GuideActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removed before the check, so with fewer than two points pageWidth keeps its old value
        // for good.
        activity.redPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (activity.pointsLayout.getChildCount() > 1) {
            // Example: points whose left edges are 20 and 50 give a pageWidth of 30.
            activity.pageWidth = activity.pointsLayout.getChildAt(1).getLeft()
                    - activity.pointsLayout.getChildAt(0).getLeft();
        }
    }
}
