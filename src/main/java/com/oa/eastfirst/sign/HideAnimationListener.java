/*
 * Listener for the overlay fade in slideOut: once the fade ends, the transparent overlay is set to
 * GONE, so it no longer covers the screen or takes touches.
 */
package com.oa.eastfirst.sign;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class HideAnimationListener implements Animator.AnimatorListener {
	final SignPanel outer;
	HideAnimationListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		outer.transparentView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
}
