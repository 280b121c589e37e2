/*
 * Save handler that collects the form first, then validates it. saveUserInfo runs only when
 * isFormValid returns true.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 保存按钮点击事件
 */
class UserCenterSaveClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	UserCenterSaveClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 表单数据收集
		activity.collectForm();
		// 表单验证
		if (activity.isFormValid()) {
			activity.saveUserInfo();
		}
	}

}
