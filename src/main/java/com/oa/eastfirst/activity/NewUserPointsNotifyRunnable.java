/*
 * A Runnable built with a UserCenterActivity.NewUserPointsCallback. Running it sends change code 7
 * through AccountManager.notifyChangedAsync, and the registered account observers handle the
 * reaction.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.util.AppUtils;

/**
 * Tells the account observers of the new-user points (notify 7).
 */
class NewUserPointsNotifyRunnable implements Runnable{

	final UserCenterActivity.NewUserPointsCallback task;

	NewUserPointsNotifyRunnable(UserCenterActivity.NewUserPointsCallback task) {
		this.task = task;
	}

	/**
	 * Uses the application context, so the notice is not tied to the activity.
	 */
	@Override
	public void run() {
		AccountManager.getInstance(AppUtils.getContext()).notifyChangedAsync(7);
	}

}
