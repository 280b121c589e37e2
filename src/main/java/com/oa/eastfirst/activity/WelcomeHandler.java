/*
 * Handles welcome-screen messages after normal dispatch. For what 0, a Boolean obj shows the skip
 * button when true and hides the ad view when false; any other what moves to the next screen.
 */
package com.oa.eastfirst.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 欢迎页消息处理
 *
 */
class WelcomeHandler extends Handler {

	final WelcomeActivity activity;

	WelcomeHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if (msg.what == 0) {
			// obj must be a non-null Boolean, or unboxing throws.
			boolean goon = (Boolean) msg.obj;
			if (goon) {
				activity.skipButton.setVisibility(View.VISIBLE);
			} else {
				activity.adWebView.setVisibility(View.INVISIBLE);
			}
		} else {
			activity.enterNextScreen();
		}
	}

}
