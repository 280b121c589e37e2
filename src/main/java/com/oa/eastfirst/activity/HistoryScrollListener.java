package com.oa.eastfirst.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class HistoryScrollListener implements OnScrollListener {

	final HistoryReadActivity activity;

	HistoryScrollListener(HistoryReadActivity activity)
	{
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}


	public void onScrollStateChanged(
			AbsListView listView, int scrollState)
	{
		// The next page loads when scrolling stops (SCROLL_STATE_IDLE) with the last row visible. For
		// example, 20 rows with position 19 visible moves the page to page + 1.
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (listView.getLastVisiblePosition() == listView.getCount() - 1))
		{
			this.activity.page = (1 + this.activity.page);
			this.activity.loadHistory(this.activity.page);
		}
	}
}
