/*
 * Arranges children in rows that wrap, with the same rule in onMeasure and onLayout: a child
 * starts a new row when it would cross the right edge, unless it is first in its row. onMeasure
 * adds up row heights and takes the widest row; onLayout repeats the walk with the measured sizes
 * to place each child. Margins count toward every child's footprint, and the layout-params
 * overrides make sure every child carries MarginLayoutParams, which both passes cast to.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a row is full. Children use
 * MarginLayoutParams.
 */
public class XCFlowLayout extends ViewGroup {

    public XCFlowLayout(Context context) {
        super(context);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The row limit is the inner width; with UNSPECIFIED width rows never wrap.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Measured against the full parent spec with no used space, so a child may be as wide
            // as the whole group.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wider than a row still sits alone on its own row. E.g. limit 300, row at
            // 200, child 150: 350 > 300, so the row closes and the child opens the next one.
            if (lineWidth > 0 && lineWidth + cw > maxLine) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is counted here, since the loop only closes a row when the next child
        // overflows.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the given size, AT_MOST caps the content width at it, UNSPECIFIED takes
        // the content; height ignores AT_MOST and reports the content height.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(width, widthMode == MeasureSpec.AT_MOST ? widthSize : width),
                heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width, which matches the measure-time limit only when the group got
        // the width it measured for.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap test as onMeasure, so rows break at the same children.
            if (left > getPaddingLeft() && left + cw > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its footprint, and left then advances by the whole
            // footprint.
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets margin attributes from XML be read for children declared in layout files.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type is converted through generateLayoutParams(LayoutParams), so the
        // casts in both passes hold.
        return p instanceof MarginLayoutParams;
    }
}
