/*
 * Select-all toggle: allSelected on the activity picks the next mode, and setEditMode in
 * FavoritesActivity applies it, so this class keeps no state of its own.
 */
package com.oa.eastfirst.activity;

import android.util.Log;
import android.view.View;

/**
 * 切换选择状态点击事件
 */
class FavoritesSelectAllListener implements View.OnClickListener {

	final FavoritesActivity activity;

	FavoritesSelectAllListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	/**
	 * With everything selected the tap drops to mode 1, otherwise it selects mode 2.
	 */
	@Override
	public void onClick(View v) {
		Log.e("tag", "=====>" + activity.editMode);
		if (activity.allSelected) {
			activity.setEditMode(1);
		} else {
			activity.setEditMode(2);
		}
	}

}
