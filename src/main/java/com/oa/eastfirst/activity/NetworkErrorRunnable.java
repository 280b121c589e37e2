/*
 * Shows the activity's notice view with a network-unavailable message. A new Handler then runs
 * HideLayoutRunnable 1700 ms later.
 */
package com.oa.eastfirst.activity;

import android.os.Handler;
import android.view.View;

class NetworkErrorRunnable implements Runnable {
	final IntegralActivity activity;

	NetworkErrorRunnable(IntegralActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		this.activity.notifyText.setText("网络不可用");
		this.activity.notifyView.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new HideLayoutRunnable(this), 1700L);
	}
}
