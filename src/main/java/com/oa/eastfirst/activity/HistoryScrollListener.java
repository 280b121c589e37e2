package com.oa.eastfirst.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class HistoryScrollListener implements OnScrollListener {

	final HistoryReadActivity activity;

	HistoryScrollListener(HistoryReadActivity paramHistoryReadActivity)
	{
		this.activity = paramHistoryReadActivity;
	}

	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
	{
	}


	public void onScrollStateChanged(
			AbsListView listView, int scrollState)
	{
		// The next page loads when scrolling stops (state 0) with the last row visible. For
		// example, 20 rows with position 19 visible moves the page to page + 1.
		if ((scrollState == 0) && (listView.getLastVisiblePosition() == -1 + listView.getCount()))
		{
			this.activity.page = (1 + this.activity.page);
			this.activity.loadHistory(this.activity.page);
		}
	}
}
