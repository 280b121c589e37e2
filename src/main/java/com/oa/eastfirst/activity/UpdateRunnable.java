/*
 * Submits the password change. After a connectivity check it shows the progress state, posts the
 * activity's nvps, and lets the activity parse the reply into updateInfo. Stat 0 stores the new
 * password on the current login, sets platform 1, saves it and closes the screen. Stat 101
 * refreshes the session key and resubmits. Any other stat shows the server message. Each path
 * clears the progress except 101, which leaves it for the resubmit.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.helper.KeyHelper;

/**
 * 提交修改密码
 *
 */

class UpdateRunnable implements Runnable {

	final UpdateActivity activity;

	UpdateRunnable(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Returns before the progress is shown, so there is nothing to clear here.
		if (!NetworkUtil.isNetworkConnected(activity.getApplicationContext())) {
			AppUtils.showWarning("网络未连接");
			return;
		}
		activity.notifyResult(true);
		HttpClientHelper.HttpResponse response = HttpClientHelper.request(UcenterUrls.update, activity.nvps);
		System.out.println("updateurl=" + UcenterUrls.update);
		if (response == null) {
			System.out.println("update--失败");
			activity.notifyResult(false);
			AppUtils.showWarning("网络连接不良");
		} else {
			String result = response.getBody();
			System.out.println("result:" + result);
			if (!TextUtils.isEmpty(result)) {
				activity.parseUpdateInfo(result);
				// Relies on parseUpdateInfo having set updateInfo to a non-null value.
				System.out.println(activity.updateInfo.toString());
				if ("0".equals(activity.updateInfo.getStat())) {
					LoginInfo loginInfo = AccountManager.getInstance(AppUtils.getContext())
							.getCurrentLoginInfo(AppUtils.getContext());
					loginInfo.setPassword(activity.newPwdText);
					loginInfo.setPlatform(1);
					activity.notifyResult(false);
					AppUtils.showWarning("修改成功");
					AccountManager.getInstance(AppUtils.getContext()).saveLoginInfo(AppUtils.getContext(), loginInfo, -1);
					activity.finish();
				} else if ("101".equals(activity.updateInfo.getStat())) {
					activity.key = KeyHelper.getInstance().getSessionKey(true);
					activity.submitUpdate();
				} else {
					activity.notifyResult(false);
					AppUtils.showWarning(activity.updateInfo.getMsg());
				}
			} else {
				activity.notifyResult(false);
				AppUtils.showWarning("网络未连接");
			}
		}
	}

}
