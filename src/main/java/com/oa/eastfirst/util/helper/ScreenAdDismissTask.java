package com.oa.eastfirst.util.helper;

import android.view.View;

class ScreenAdDismissTask implements Runnable {

	final ScreenAdManager manager;

	ScreenAdDismissTask(ScreenAdManager screenadmanager) {
		super();
		manager = screenadmanager;
	}

	@Override
	public void run() {
		// Skipped when the close button or an earlier task already dismissed the ad.
		if (manager.rootView != null) {
			manager.rootView.setVisibility(View.GONE);
			manager.dismiss();
		}
	}
}
