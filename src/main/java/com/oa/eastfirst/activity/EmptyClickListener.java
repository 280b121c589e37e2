/*
 * Click handler that does nothing, so the view takes the click without any action.
 */
package com.oa.eastfirst.activity;

import android.view.View;

/**
 * 空点击事件
 */
class EmptyClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	EmptyClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}

}
