/*
 * When sinaLoginInfo exists and is bound, opens the unbind dialog with key sinaBindOrUnbind.
 * Otherwise it reports a bind event and starts the bind screen with type 5, with no install check
 * first.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * 绑定微博或解绑点击事件
 */
class SinaBindClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	SinaBindClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//如果已经绑定微博的话，按照解绑逻辑执行；如果未绑定，执行绑定逻辑
		if(activity.sinaLoginInfo != null && activity.sinaLoginInfo.isBinding()){
			activity.showUnbindDialog(activity.sinaLoginInfo,"sinaBindOrUnbind");
		}else{
			ReportHelper.report("sinaBindOrUnbind","bind");
			activity.startBindActivity(5);
		}
	}

}
