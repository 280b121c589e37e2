package com.oa.eastfirst.activity;

class HistoryRefreshRunnable implements Runnable {
	final HistoryPageLoader loader;
	HistoryRefreshRunnable(HistoryPageLoader paramHistoryPageLoader)
	{
		this.loader = paramHistoryPageLoader;
	}

	public void run()
	{
		// Posted after items grows, so the list redraws on the main thread.
		this.loader.activity.adapter.notifyDataSetChanged();
	}
}
