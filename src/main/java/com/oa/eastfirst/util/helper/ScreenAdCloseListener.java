package com.oa.eastfirst.util.helper;

import android.view.View;

class ScreenAdCloseListener implements View.OnClickListener {
	final ScreenAdManager manager;

	ScreenAdCloseListener(ScreenAdManager screenadmanager) {
		super();
		manager = screenadmanager;
	}

	@Override
	public void onClick(View view) {
		// Hidden first so the view disappears at once, before teardown.
		manager.rootView.setVisibility(View.GONE);
		manager.dismiss();
	}
}
