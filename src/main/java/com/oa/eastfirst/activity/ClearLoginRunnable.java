package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.util.AppUtils;

/**
 * 在后台执行账户持久化操作
 */
class ClearLoginRunnable implements Runnable{

	final UserCenterActivity.NewUserPointsCallback task;

	ClearLoginRunnable(UserCenterActivity.NewUserPointsCallback task) {
		this.task = task;
	}

	/**
	 * Uses the application context, so the persistence call is not tied to the activity.
	 */
	@Override
	public void run() {
		AccountManager.getInstance(AppUtils.getContext()).notifyChangedAsync(7);
	}

}
