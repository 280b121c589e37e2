/*
 * Back-button handler for the password change screen that delegates to the activity's
 * onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 修改密码界面返回按钮点击事件
 *
 */

class UpdateBackClickListener implements View.OnClickListener {

	final UpdateActivity activity;

	UpdateBackClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
