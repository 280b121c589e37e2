/*
 * Back-button handler for the user center that delegates to the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 返回按钮点击事件
 */
class UserCenterBackClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	UserCenterBackClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
