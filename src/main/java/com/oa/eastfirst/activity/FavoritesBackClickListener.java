/*
 * Back-button handler for the favorites screen that delegates to the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 返回按钮点击事件
 */
class FavoritesBackClickListener implements View.OnClickListener {

	final FavoritesActivity activity;

	FavoritesBackClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
