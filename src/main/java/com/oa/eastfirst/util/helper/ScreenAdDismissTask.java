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
		// Skipped after an ad click, or when the close button already dismissed the ad.
		if (!manager.adClicked && manager.rootView != null) {
			manager.rootView.setVisibility(View.GONE);
			manager.dismiss();
		}
	}
}
