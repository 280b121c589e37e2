/*
 * Tracks a horizontal drag by scrolling its own content with scrollTo, and hands release
 * animations to a Scroller that computeScroll steps frame by frame. onInterceptTouchEvent takes a
 * gesture from the children once it becomes a rightward swipe, and onTouchEvent handles swipes
 * that reach the layout directly. Both share the down position, the last x and the tracking and
 * sliding flags. The finishing flag is set when a release slides the content fully out, and it
 * switches off all touch handling until computeScroll sees the animation end and calls the
 * listener once.
 */
package com.oa.eastfirst.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Layout that can be swiped to the right: a swipe that starts on the touch view and goes past half
 * the width slides the content out and calls onSildingFinish; a shorter one springs back.
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private final Scroller scroller;
    private final int touchSlop;
    private OnSildingFinishListener listener;
    private View touchView;
    private boolean allowSlide = true;
    private boolean sliding;
    private boolean finishing;
    private boolean tracking;
    private int downX;
    private int downY;
    private int lastX;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    /** The view on which a swipe has to start (this layout when never set). */
    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void setAllowSlide(boolean allowSlide) {
        this.allowSlide = allowSlide;
    }

    /**
     * getHitRect gives bounds in the touch view's parent's coordinates while x and y are this
     * layout's, so the test matches when the touch view is a direct child.
     */
    private boolean isOnTouchView(int x, int y) {
        if (touchView == null || touchView == this) {
            return true;
        }
        Rect rect = new Rect();
        touchView.getHitRect(rect);
        return rect.contains(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!allowSlide || finishing) {
            return super.onInterceptTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                tracking = isOnTouchView(x, y);
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only a rightward move beyond the touch slop that is more horizontal
                // than vertical: with a slop of 16, a move of 20 right and 10 down qualifies, but
                // 10 right does not. Setting lastX here makes the first scroll step in
                // onTouchEvent start from this point rather than jump.
                if (tracking && x - downX > touchSlop && Math.abs(y - downY) < x - downX) {
                    sliding = true;
                    lastX = x;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!allowSlide || finishing) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = (int) ev.getY();
                tracking = isOnTouchView(x, downY);
                // Returning false for a down off the touch view means this layout gets no further
                // events of that gesture.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                if (!sliding && x - downX > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // lastX minus x is negative for a rightward move, so scrollX grows more
                    // negative and the content shifts right.
                    int dx = lastX - x;
                    lastX = x;
                    // Only to the right of the start position.
                    int target = Math.min(0, getScrollX() + dx);
                    scrollTo(target, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Past half the width the content slides the rest of the way out: with width
                    // 1080 and scrollX -600, delta is 480 and the scroll runs from -600 to -1080
                    // over 480 ms. A shorter swipe returns to 0 at one millisecond per pixel.
                    if (-getScrollX() >= getWidth() / 2) {
                        finishing = true;
                        int delta = getWidth() + getScrollX();
                        scroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
                    } else {
                        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, Math.abs(getScrollX()));
                    }
                    postInvalidate();
                    return true;
                }
                tracking = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current offset and asks for another frame until the
        // scroll ends; the listener fires only after a slide-out, never after a spring-back.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && finishing) {
                finishing = false;
                if (listener != null) {
                    listener.onSildingFinish();
                }
            }
        }
    }
}
