/*
 * Makes the sign panel's overlay visible when the show animation begins and leaves it visible and
 * fully opaque when it ends.
 */
package com.oa.eastfirst.sign;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Set on the overlay's animator by slideIn. It replaces the HideAnimationListener that slideOut
 * left on the same animator, and keeps the overlay shown and opaque once the panel is in.
 */
class ShowAnimationListener implements Animator.AnimatorListener {
	final SignPanel outer;

	ShowAnimationListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Shown at the start as well, so the overlay can be seen while the panel slides in and not
		// only afterwards.
		outer.transparentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		outer.transparentView.setVisibility(View.VISIBLE);
		// Forces full alpha at the end, so the overlay is opaque whatever alpha the animator or an
		// earlier hide left on it.
		ViewHelper.setAlpha(outer.transparentView, 1.0f);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}
}
