/*
 * Skip button handler that goes straight to the next screen through the same enterNextScreen call
 * the handler uses.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 跳过点击事件
 */
class WelcomeSkipClickListener implements View.OnClickListener {

	final WelcomeActivity activity;

	WelcomeSkipClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterNextScreen();
	}

}
