package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;

class HistoryItemClickListener implements OnItemClickListener {

	final HistoryReadActivity activity;

	HistoryItemClickListener(HistoryReadActivity paramHistoryReadActivity)
	{
		this.activity = paramHistoryReadActivity;
	}

	/**
	 * The position is used directly as an index into items, so list rows must line up with items
	 * one to one.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// Only url and topic are copied. The detail screen gets the url in a bundle under
		// "topnewsinfo", with type "history" and recommendtype -1.
		TopNewsInfo localTopNewsInfo = new TopNewsInfo();
		localTopNewsInfo.setUrl(((HistorysItem)this.activity.items.get(position)).getUrl());
		localTopNewsInfo.setTopic(((HistorysItem)this.activity.items.get(position)).getTopic());

		Intent localIntent = new Intent(AppUtils.getContext(),
				NewsDetailActivity.class);
		Bundle localBundle = new Bundle();
		localBundle.putString("url", localTopNewsInfo.getUrl());
		localBundle.putString("type", "history");
		localBundle.putString("recommendtype", "-1");
		localIntent.putExtra("topnewsinfo", localBundle);
		this.activity.startActivity(localIntent);
	}
}
