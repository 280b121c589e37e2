/*
 * Pool task built by ClearHistoryConfirmListener: it clears the HistoryStore of the history
 * activity, then posts ClearHistoryDoneRunnable for the screen update.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.util.AppUtils;

class ClearHistoryWorker implements Runnable {
	final ClearHistoryConfirmListener clickListener;
	ClearHistoryWorker(ClearHistoryConfirmListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public void run()
	{
		// The store is cleared off the main thread, and the UI update is posted only after the
		// clear returns.
		HistoryStore.getInstance(this.clickListener.cleanListener.activity).clear();
		// If clear throws, this post never happens, so the list and the dialog stay as they were.
		AppUtils.runOnMain(new ClearHistoryDoneRunnable(this));
	}
}
