/*
 * Close-button handler for the screen ad: hides the helper's root view and then lets the helper
 * dismiss the ad.
 */
package com.oa.eastfirst.util.helper;

import android.view.View;

class ScreenAdCloseListener implements View.OnClickListener {
	final ScreenAdViewHelper helper;

	ScreenAdCloseListener(ScreenAdViewHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void onClick(View view) {
		helper.rootView.setVisibility(View.GONE);
		helper.dismiss();
	}
}
