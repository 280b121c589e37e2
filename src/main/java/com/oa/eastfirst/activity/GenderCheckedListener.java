/*
 * Maps the checked radio id to the activity's gender code and preview avatar: boy gives 1, girl
 * gives 2. Any other id, including -1 when the group is cleared, gives 0 and the default icon.
 */
package com.oa.eastfirst.activity;

import android.widget.RadioGroup;

import cn.dahe.HeNanTouTiao.R;

/**
 * 性别复选按钮事件
 */
class GenderCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final UserCenterActivity activity;

	GenderCheckedListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedRadio) {
		// Assigned in every branch, so the single setImageResource call below always has a value.
		int drawable;
		//更换预览头像
		if (checkedRadio == R.id.radio_boy) {
			activity.gender = 1;
			drawable = R.drawable.headico_boy;
		} else if (checkedRadio == R.id.radio_girl) {
			activity.gender = 2;
			drawable = R.drawable.headico_girl;
		} else {
			activity.gender = 0;
			drawable = R.drawable.headicon_default;
		}
		activity.headIcon.setImageResource(drawable);
	}

}
