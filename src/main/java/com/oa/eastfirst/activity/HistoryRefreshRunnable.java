package com.oa.eastfirst.activity;

class HistoryRefreshRunnable implements Runnable {
	final HistoryPageLoader loader;
	HistoryRefreshRunnable(HistoryPageLoader loader)
	{
		this.loader = loader;
	}

	public void run()
	{
		// The loaded page joins the adapter's list here, on the main thread, and the list redraws.
		this.loader.activity.items.addAll(this.loader.rows);
		this.loader.activity.adapter.notifyDataSetChanged();
	}
}
