package com.oa.eastfirst.sign;

import android.widget.LinearLayout;

/** Sets the gift layout's width from the sign container's measured width plus half the extra width. */
class WidthUpdater implements Runnable {

    final SignPanel signPanel;
    final int extraWidth;

    WidthUpdater(SignPanel panel, int extraWidth) {
        this.signPanel = panel;
        this.extraWidth = extraWidth;
    }

    public void run() {
        // The cast requires the gift layout to sit in a LinearLayout; other params types throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) signPanel.giftLayout.getLayoutParams();
        // Integer division drops the remainder: a measured width of 200 with extraWidth 15 gives
        // 207.
        layoutParams.width = signPanel.signContainer.getMeasuredWidth() + extraWidth / 2;

        signPanel.giftLayout.setLayoutParams(layoutParams);
    }
}
