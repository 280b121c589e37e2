/*
 * Switches the favorites screen between edit mode 1 and mode 0 and flips the button label to
 * match. Any editMode other than 0 counts as editing and switches to 0.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 编辑按钮点击事件
 */
class FavoritesEditClickListener implements View.OnClickListener {

	final FavoritesActivity activity;

	FavoritesEditClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.editMode == 0) {
			activity.editButton.setText("取消");
			activity.setEditMode(1);
		} else {
			activity.editButton.setText("编辑");
			activity.setEditMode(0);
		}
	}

}
