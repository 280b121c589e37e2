/*
 * When the pull release animation ends, opens the sign panel through the SignPanel held by the
 * owning PullDownTouchListener, passing no activity.
 */
package com.oa.eastfirst.sign;

import com.nineoldandroids.animation.Animator;

class PullReleaseListener implements Animator.AnimatorListener {
	final PullDownTouchListener outer;
	
	PullReleaseListener(PullDownTouchListener pullDownTouchListener) {
		outer = pullDownTouchListener;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		outer.outer.showSign(true,null);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
}
