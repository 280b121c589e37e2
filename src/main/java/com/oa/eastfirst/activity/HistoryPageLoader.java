package com.oa.eastfirst.activity;

import java.util.Collection;

import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.util.AppUtils;

class HistoryPageLoader implements Runnable {
	final HistoryReadActivity activity;
	final int page;
	Collection<HistorysItem> rows;
	HistoryPageLoader(HistoryReadActivity activity,int page)
	{
		this.activity = activity;
		this.page = page;
	}

	public void run()
	{
		// The page is read on the pool thread, then appended and the adapter told on the main
		// thread.
		this.rows = HistoryStore.getInstance(this.activity).loadPage(this.page);
		AppUtils.runOnMain(new HistoryRefreshRunnable(this));
	}
}
