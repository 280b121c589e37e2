/*
 * Every result method first dismisses the dialog, and on failure then shows a toast. The toast is
 * the server's msg when it is not empty, a generic retry text otherwise, and a no-network text for
 * onNotWorkError. Error codes are never shown, and every method returns true.
 */
package com.oa.eastfirst.account.request2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.ui.widget.MToast;

/**
 * Default ResultCallback: every result dismisses the progress dialog (when one was given), and
 * failures show a toast. Subclasses override what they handle and call super for the rest.
 */
public class DialogCallback implements ResultCallback {
	/**
	 * Protected so that subclasses such as BackgroundCallback can show their own toasts.
	 */
	protected Context context;
	private Dialog dialog;

	public DialogCallback(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	private void dismissDialog() {
		// Skipped when no dialog was given or it is already hidden, so repeated results do no
		// harm.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the window may already be gone with its activity
				e.printStackTrace();
			}
		}
	}

	private void showToast(String msg) {
		// A null context or an empty message shows nothing.
		if (context != null && !TextUtils.isEmpty(msg)) {
			MToast.showToast(context, msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean OnSucess() {
		dismissDialog();
		return true;
	}

	@Override
	public boolean OnSucess(Object data) {
		dismissDialog();
		return true;
	}

	@Override
	public boolean onError() {
		dismissDialog();
		showToast("请求失败，请稍后重试");
		return true;
	}

	@Override
	public boolean onError(int code) {
		dismissDialog();
		showToast("请求失败，请稍后重试");
		return true;
	}

	@Override
	public boolean onError(String msg) {
		dismissDialog();
		showToast(TextUtils.isEmpty(msg) ? "请求失败，请稍后重试" : msg);
		return true;
	}

	@Override
	public boolean onError(int code, String msg) {
		dismissDialog();
		showToast(TextUtils.isEmpty(msg) ? "请求失败，请稍后重试" : msg);
		return true;
	}

	@Override
	public boolean onNotWorkError() {
		dismissDialog();
		showToast("网络未连接");
		return true;
	}
}
