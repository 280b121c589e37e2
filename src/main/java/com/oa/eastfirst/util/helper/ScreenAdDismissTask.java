package com.oa.eastfirst.util.helper;

import android.view.View;

class ScreenAdDismissTask implements Runnable {

	final ScreenAdViewHelper helper;

	ScreenAdDismissTask(ScreenAdViewHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void run() {
		// Skipped when the close button or an earlier task already dismissed the ad.
		if (helper.rootView != null) {
			helper.rootView.setVisibility(View.GONE);
			helper.dismiss();
		}
	}
}
