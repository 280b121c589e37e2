package com.oa.eastfirst.sign;

import android.view.ViewGroup;

import com.b.a.j;

class SlideUpdateListener implements j.b_2 {
	
	final PullDownTouchListener outer;
	
	SlideUpdateListener(PullDownTouchListener pullDownTouchListener) {
		outer = pullDownTouchListener;
	}

	@Override
	public void onAnimationUpdate(j animation) {
		float value = (Float) animation.f();
		// Negative values are skipped because a negative layout height is read as MATCH_PARENT or
		// WRAP_CONTENT rather than as pixels.
		if (value < 0) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = outer.outer.lineView
				.getLayoutParams();
		layoutParams.height = (int) value;
		outer.outer.lineView.setLayoutParams(layoutParams);
	}
}
