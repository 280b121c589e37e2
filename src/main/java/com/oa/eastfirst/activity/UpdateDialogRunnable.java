/*
 * Shows the activity's progress dialog when built with true and dismisses it when built with
 * false. The choice is fixed for each instance.
 */
package com.oa.eastfirst.activity;

/**
 * 显示/隐藏进度条对话框
 *
 */

class UpdateDialogRunnable implements Runnable {

	/** 显示 */
	final boolean show;

	final UpdateActivity activity;

	UpdateDialogRunnable(UpdateActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public void run() {
		if (show) {
			activity.mDialog.show();
		} else {
			activity.mDialog.dismiss();
		}
	}

}
