/*
 * Decides whether to show a one-time activity dialog and schedules building it. shouldShow
 * combines three preference flags with the login state. scheduleShow posts an
 * ActivityDialogLoader, which sets the dialog field and the notified flag, so later shouldShow
 * checks return false. loadActivity only starts a config fetch.
 */
package com.oa.eastfirst.util.helper;

import android.content.Context;
import android.os.Handler;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.ConfigFetcher;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.dialog.AdDialog;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * 活动通知弹窗
 */
public class ActivityNotifier {
	Context context;
	AdDialog dialog;

	public ActivityNotifier(Context context) {
		this.context = context;
	}

	public boolean isNotified() {
		return PrefUtils.get(context, "is_activity_notifyed",
				false);
	}

	public void loadActivity(ResultCallback callback) {
		new ConfigFetcher().fetchConfig(context, callback);
	}

	public boolean shouldShow() {
		boolean needShow = PrefUtils.get(context,
				"is_Activity_NeedShow", false);
		boolean time = PrefUtils.get(AppUtils.getContext(),
				"is_Activity_Time", false);
		boolean notifyed = PrefUtils.get(AppUtils.getContext(),
				"is_activity_notifyed", false);
		AccountManager manager = AccountManager.getInstance(AppUtils
				.getContext());
		boolean hasLogin = manager.getCurrentLoginInfo(context) != null;
		// True only for logged-out users, when both activity flags are set and the dialog has not
		// yet been built.
		return !notifyed && time && needShow && !hasLogin;
	}

	public void scheduleShow() {
		if (!shouldShow())
			return;
		// Even with a zero delay, the loader runs later on the calling thread's looper rather than
		// inline.
		new Handler().postDelayed(new ActivityDialogLoader(this), 0);
	}

}
