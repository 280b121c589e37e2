/*
 * Set on the transparent overlay: consumes every touch and, when the finger lifts, hides the sign
 * panel with no activity passed.
 */
package com.oa.eastfirst.sign;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
	final SignPanel outer;

	HideOnTouchListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			outer.showSign(false,null);
		}
		return true;
	}

}
