package com.oa.eastfirst.activity;

import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.util.AppUtils;

class HistoryPageLoader implements Runnable {
	final HistoryReadActivity activity;
	final int page;
	HistoryPageLoader(HistoryReadActivity paramHistoryReadActivity,int paramInt)
	{
		this.activity = paramHistoryReadActivity;
		this.page = paramInt;
	}

	public void run()
	{
		// The page is read and appended on the pool thread. The adapter is told afterwards, on the
		// main thread.
		this.activity.items.addAll(HistoryStore.getInstance(this.activity).loadPage(this.page));
		AppUtils.runOnMain(new HistoryRefreshRunnable(this));
	}
}
