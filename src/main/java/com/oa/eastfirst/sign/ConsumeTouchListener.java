/*
 * Claims every touch by returning true, so touches on the sign layout never fall through to views
 * behind it.
 */
package com.oa.eastfirst.sign;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements android.view.View.OnTouchListener {
	final SignPanel outer;

	ConsumeTouchListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
