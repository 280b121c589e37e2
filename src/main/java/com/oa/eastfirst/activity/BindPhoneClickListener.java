/*
 * Click handler that reports a bindPhoneNumber event with no value, then asks UserCenterActivity
 * to start the bind screen with type 1.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * 绑定手机号点击事件
 */
class BindPhoneClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	BindPhoneClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
			ReportHelper.report("bindPhoneNumber", null);
			activity.startBindActivity(1);
	}
}
