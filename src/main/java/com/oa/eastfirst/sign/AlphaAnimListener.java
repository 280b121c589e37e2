package com.oa.eastfirst.sign;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

/** Restores the overlay view to full opacity when the animation ends; the other animator callbacks do nothing. */
class AlphaAnimListener implements Animator.AnimatorListener {

    final SignPanel signPanel;

    AlphaAnimListener(SignPanel panel) {
        this.signPanel = panel;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Returns the overlay to full opacity so it is not left faded after the animation ends.
        ViewHelper.setAlpha(signPanel.transparentView, 1.0f);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }
}
