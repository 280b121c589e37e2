/*
 * Turns a fast rightward horizontal fling anywhere on the screen into a back press. Every touch
 * event passes through dispatchTouchEvent, which feeds it to the GestureDetector built in
 * onCreate. The listener measures the fling and calls onBackPressed. The event is then rewritten
 * to a cancel before normal dispatch.
 */
package com.oa.eastfirst.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Activity that closes on a swipe to the right (a back gesture), unless the subclass turns it off
 * with setNeedBackGesture(false).
 */
public class BaseXINActivity extends BaseActivity {

    /**
     * Pixel and pixels-per-second thresholds; both must be exceeded, so a fling of exactly 150 px
     * does not count.
     */
    private static final int MIN_DISTANCE = 150;
    private static final int MIN_VELOCITY = 200;

    private GestureDetector gestureDetector;
    private boolean needBackGesture = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new BackGestureListener());
    }

    public void setNeedBackGesture(boolean needBackGesture) {
        this.needBackGesture = needBackGesture;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When needBackGesture is false the detector sees nothing and touches go straight to the
        // views.
        if (needBackGesture && gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            // The gesture closed the screen; the views get a cancel instead of the rest.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    class BackGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Example: dx 200 and dy 80 pass (200 > 160); dx 200 and dy 120 fail (200 < 240).
            if (dx > MIN_DISTANCE && Math.abs(dx) > Math.abs(dy) * 2 && velocityX > MIN_VELOCITY) {
                onBackPressed();
                return true;
            }
            return false;
        }
    }
}
