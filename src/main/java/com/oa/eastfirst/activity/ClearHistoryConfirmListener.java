/*
 * Second link of the history-clearing chain: CleanClickListener builds it with the shown dialog,
 * and ClearHistoryWorker and ClearHistoryDoneRunnable reach both the dialog and the activity
 * through its two fields.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.oa.eastfirst.sign.ThreadPoolHolder;

class ClearHistoryConfirmListener implements OnClickListener {
	final Dialog dialog;
	final CleanClickListener cleanListener;
	ClearHistoryConfirmListener(CleanClickListener cleanListener,Dialog dialog)
	{
		this.cleanListener = cleanListener;
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
		// Clearing runs on the pool thread. The dialog stays open until ClearHistoryDoneRunnable
		// dismisses it on the main thread.
		ThreadPoolHolder.getInstance().execute(new ClearHistoryWorker(this));
	}
}
