/*
 * Last step after the history store is cleared: it reaches the activity through
 * worker.clickListener.cleanListener.activity and the dialog through worker.clickListener.dialog,
 * so every link of the chain must keep its field set.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.ui.widget.MToast;

class ClearHistoryDoneRunnable implements Runnable {
	final ClearHistoryWorker worker;
	ClearHistoryDoneRunnable(ClearHistoryWorker worker)
	{
		this.worker = worker;
	}

	public void run()
	{
		// This runs on the main thread. It empties the in-memory list to match the cleared store,
		// hides the right button and shows the empty layout, then closes the dialog.
		this.worker.clickListener.cleanListener.activity.items.clear();
		this.worker.clickListener.cleanListener.activity.adapter.notifyDataSetChanged();
		this.worker.clickListener.cleanListener.activity.rightButton.setVisibility(View.GONE);
		this.worker.clickListener.cleanListener.activity.noHistoryLayout.setVisibility(View.VISIBLE);
		this.worker.clickListener.dialog.dismiss();
		// The toast comes last, after the dialog is closed, and shows the activity's clean_success
		// text for the long duration.
		MToast.showToast(this.worker.clickListener.cleanListener.activity, this.worker.clickListener.cleanListener.activity.getString(R.string.clean_success), Toast.LENGTH_LONG);
	}
}
