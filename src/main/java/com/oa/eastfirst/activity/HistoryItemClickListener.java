/*
 * Opens a tapped reading-history row in NewsDetailActivity. The row at the clicked position in the
 * activity's items list supplies the URL. That URL is packed into a Bundle with type history and
 * recommendtype -1, and the Bundle is attached under the extra key topnewsinfo.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;

class HistoryItemClickListener implements OnItemClickListener {

	final HistoryReadActivity activity;

	HistoryItemClickListener(HistoryReadActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		TopNewsInfo newsInfo = new TopNewsInfo();
		// position indexes activity.items directly, so the adapter must show that list in the same
		// order and length.
		newsInfo.setUrl(this.activity.items.get(position).getUrl());
		newsInfo.setTopic(this.activity.items.get(position).getTopic());

		Intent intent = new Intent(AppUtils.getContext(),
				NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", newsInfo.getUrl());
		bundle.putString("type", "history");
		bundle.putString("recommendtype", "-1");
		intent.putExtra("topnewsinfo", bundle);
		this.activity.startActivity(intent);
	}
}
