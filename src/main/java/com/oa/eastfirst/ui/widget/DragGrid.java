/*
 * Finds a long press itself from the touch stream and then takes over the gesture. startDrag
 * copies the pressed cell into a bitmap and hides the cell, and dispatchDraw paints that copy
 * under the finger. Each move over another movable cell takes the channel out of the adapter's
 * list and reinserts it at the new index. dragPosition is the shared state: INVALID_POSITION means
 * no drag, and any other value is the carried channel's current list index. Lifting or cancelling
 * ends the drag, frees the bitmap and shows every cell again.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.oa.eastfirst.adapter.ChannelAdapter;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.List;

/**
 * Channel grid whose items can be reordered: a long press picks an item up, it follows the finger,
 * and the channel list (ChannelAdapter.getChannels()) is reordered as it passes other cells. The
 * first two channels are fixed. Like OtherGridView it is as tall as all its rows.
 */
public class DragGrid extends GridView {

    private static final int FIXED_COUNT = 2;

    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int touchX;
    private int touchY;
    /**
     * The finger's offset inside the picked cell, so the floating copy stays under the finger at
     * the same spot as when it was picked up.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    private final Paint dragPaint = new Paint();

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Where the last ACTION_DOWN landed; the long press is tested at this point, not where the
     * finger is when the timeout fires.
     */
    private int downX;
    private int downY;
    private int touchSlop;

    // Long press found here rather than by the grid, since cells may handle their own clicks.
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            int position = pointToPosition(downX, downY);
            if (position != INVALID_POSITION) {
                // Turns the adapter position into a child index; for example, position 7 with
                // first visible position 4 is child 3.
                startDrag(getChildAt(position - getFirstVisiblePosition()), position);
            }
        }
    };

    private void init() {
        // 200 of 255, so the floating copy is slightly see-through.
        dragPaint.setAlpha(200);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView measure every row and take their full height, so
        // all cells show inside a scrolling parent; the shift by 2 keeps the size within the bits
        // a MeasureSpec has for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private void startDrag(View view, int position) {
        // The first FIXED_COUNT cells (positions 0 and 1) cannot be picked up. An adapter that is
        // not a ChannelAdapter, or a cell that has not been laid out, also starts no drag.
        if (position < FIXED_COUNT || getChannels() == null || view == null
                || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        dragPosition = position;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and touchY hold the last event's point, which is recorded by
        // onInterceptTouchEvent or onTouchEvent before the long press fires.
        grabOffsetX = touchX - view.getLeft();
        grabOffsetY = touchY - view.getTop();
        view.setVisibility(View.INVISIBLE);
        // Stops the parent, such as a scrolling container, from taking over the rest of the
        // gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Cells stop their press; the rest of the gesture comes to onTouchEvent.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(cancel);
        }
        cancel.recycle();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        watchLongPress(ev);
        // Once a drag is running, every later event is taken from the cells and handled by
        // onTouchEvent.
        if (dragPosition != INVALID_POSITION) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Arms the long press on ACTION_DOWN and disarms it on a move beyond the touch slop, on up or
     * on cancel. For example, with a slop of 8 px, a 10 px move cancels the pickup.
     */
    private void watchLongPress(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                // Removed before posting, so only one long press is ever pending.
                removeCallbacks(longPressTask);
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(touchX - downX) > touchSlop || Math.abs(touchY - downY) > touchSlop) {
                    removeCallbacks(longPressTask);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressTask);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragPosition == INVALID_POSITION) {
            watchLongPress(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition(touchX, touchY);
                // Fixed cells and the carried channel's own cell are never targets, so the first
                // two channels keep their places.
                if (target != INVALID_POSITION && target >= FIXED_COUNT && target != dragPosition) {
                    moveItem(dragPosition, target);
                    // dragPosition follows the channel to its new index, so the next move is
                    // measured from there.
                    dragPosition = target;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveItem(int from, int to) {
        List<TitleInfo> channels = getChannels();
        // For example, [A,B,C,D,E] moved from 2 to 4: removing C gives [A,B,D,E], and inserting at
        // 4 gives [A,B,D,E,C]. Moving from 4 to 2 gives [A,B,E,C,D].
        TitleInfo item = channels.remove(from);
        channels.add(to, item);
        ((ChannelAdapter) getAdapter()).notifyDataSetChanged();
        // The picked-up cell stays hidden at its new place until it is dropped.
        post(new Runnable() {
            @Override
            public void run() {
                showHiddenCells();
            }
        });
    }

    /**
     * Hides only the visible cell at dragPosition and shows the rest; with INVALID_POSITION every
     * cell is shown.
     */
    private void showHiddenCells() {
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            getChildAt(i).setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void stopDrag() {
        // Reset first, so showHiddenCells makes every cell visible.
        dragPosition = INVALID_POSITION;
        if (dragBitmap != null) {
            // The bitmap is never reused, so its pixel memory is freed at once.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        showHiddenCells();
        invalidate();
    }

    private List<TitleInfo> getChannels() {
        ListAdapter adapter = getAdapter();
        // Returns null for any other adapter, which makes startDrag refuse to start.
        return adapter instanceof ChannelAdapter ? ((ChannelAdapter) adapter).getChannels() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the floating copy sits on top, with its top-left at the
        // finger minus the grab offset.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - grabOffsetX, touchY - grabOffsetY, dragPaint);
        }
    }
}
