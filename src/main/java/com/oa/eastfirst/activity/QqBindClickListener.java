/*
 * When qqLoginInfo exists and is bound, opens the unbind dialog with key qqBindOrUnbind. Otherwise
 * it checks QQ single sign-on support and shows a toast if it is missing; if supported, it reports
 * a bind event and starts the bind screen with type 3.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * QQ绑定或解绑点击事件
 */
class QqBindClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	QqBindClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.qqLoginInfo != null && activity.qqLoginInfo.isBinding()) {
			activity.showUnbindDialog(activity.qqLoginInfo, "qqBindOrUnbind");
		} else {
			if (!QQLoginActivity.getInstance(activity).isSupportSSOLogin(activity)) {
				MToast.showToast(activity, "本机未安装QQ，无法绑定", Toast.LENGTH_SHORT);
			} else {
				ReportHelper.report("qqBindOrUnbind", "bind");
				activity.startBindActivity(3);
			}
		}
	}


}
