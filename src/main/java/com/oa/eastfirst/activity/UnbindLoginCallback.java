/*
 * Callback for the unbind confirmation dialog. Confirming reports the platform key with unbind,
 * asks the activity to unbind the given login info, then dismisses the dialog; cancelling only
 * dismisses it. Key, login info and dialog are fixed when the callback is built.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * 解绑安全验证对话框回调
 */
class UnbindLoginCallback implements ConfirmDialog.ConfirmDialogListener {

	/** 平台关键字 */
	final String platformKey;

	/** 登录信息 */
	final LoginInfo loginInfo;

	/** 对话框 */
	final ConfirmDialog dialog;

	final UserCenterActivity activity;

	UnbindLoginCallback(UserCenterActivity activity, String platformKey, LoginInfo loginInfo, ConfirmDialog dialog) {
		this.activity = activity;
		this.platformKey = platformKey;
		this.loginInfo = loginInfo;
		this.dialog = dialog;
	}

	@Override
	public void OnLogin() {
		ReportHelper.report(platformKey, "unbind");
		activity.unbindAccount(loginInfo);
		dialog.dismiss();
	}

	@Override
	public void OnCancel() {
		dialog.dismiss();
	}

}
