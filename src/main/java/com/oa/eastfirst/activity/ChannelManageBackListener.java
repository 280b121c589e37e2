/*
 * Forwards a click on its view to the owning ChannelManageActivity's onBackPressed, so the view
 * behaves like the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ChannelManageBackListener implements OnClickListener {
	final ChannelManageActivity channelActivity;
	ChannelManageBackListener(ChannelManageActivity channelActivity)
	{
		this.channelActivity = channelActivity;
	}

	public void onClick(View v)
	{
		this.channelActivity.onBackPressed();
	}
}
