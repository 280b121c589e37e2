/*
 * Drives the pull-down gesture on the sign icon: dragging stretches lineView to lineHeight plus
 * the drag distance, and release animates it back with an overshoot before the panel opens.
 */
package com.oa.eastfirst.sign;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.oa.eastfirst.application.BaseApplication;

class PullDownTouchListener implements View.OnTouchListener {
	
	final SignPanel outer;
	
	PullDownTouchListener(SignPanel signPanel) {
		outer = signPanel;
	}

	float downY;
	private ValueAnimator animator;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			downY = 0;
			// Animates from the current stretched height back to lineHeight over 500 ms;
			// SlideUpdateListener applies each value and PullReleaseListener opens the panel at
			// the end.
			animator = ValueAnimator.ofFloat(new float[]{outer.lineView.getHeight(),
					outer.lineHeight});
			animator.addUpdateListener(new SlideUpdateListener(this));
			animator.addListener(new PullReleaseListener(this));
			animator.setInterpolator(new OvershootInterpolator());
			animator.setDuration(500L);
			animator.start();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getRawY() - downY;
			// Only drags shorter than a quarter of screenHeight resize the line; an upward drag
			// gives a negative moveY, so the line shrinks below lineHeight.
			if (moveY < BaseApplication.screenHeight / 4) {
				ViewGroup.LayoutParams params = outer.lineView
						.getLayoutParams();
				params.height = (int) (moveY + outer.lineHeight); 
				outer.lineView.setLayoutParams(params);
			}
			break;
		}
		return true;
	}
}
