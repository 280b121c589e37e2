/*
 * Applies each value of the pull release animation as lineView's height. Negative values are
 * skipped, so an overshoot past zero leaves the last non-negative height.
 */
package com.oa.eastfirst.sign;

import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	
	final PullDownTouchListener outer;
	
	SlideUpdateListener(PullDownTouchListener pullDownTouchListener) {
		outer = pullDownTouchListener;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		if (value < 0) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = outer.outer.lineView
				.getLayoutParams();
		layoutParams.height = (int) value;
		outer.outer.lineView.setLayoutParams(layoutParams);
	}
}
