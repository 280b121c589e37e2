package com.oa.eastfirst.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Routes the back tap to the activity's onBackPressed so both exits behave the same.
 */
class ChannelManageBackListener implements OnClickListener {
	final ChannelManageActivity channelActivity;
	ChannelManageBackListener(ChannelManageActivity paramChannelManageActivity)
	{
		this.channelActivity = paramChannelManageActivity;
	}

	public void onClick(View paramView)
	{
		this.channelActivity.onBackPressed();
	}
}
