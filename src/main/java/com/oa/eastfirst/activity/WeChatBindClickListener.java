/*
 * When wechatLoginInfo exists and is bound, opens the unbind dialog with key weChatBindOrUnbind.
 * Otherwise it shows a toast when WeChatLogin reports no support; only when supported does it
 * report a bind event and start the bind screen with type 4.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * 微信绑定或解绑点击事件
 */
class WeChatBindClickListener implements View.OnClickListener {

	final UserCenterActivity activity;

	WeChatBindClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//如果已经绑定微信的话，按照解绑逻辑执行；如果未绑定，执行绑定逻辑
		if(activity.wechatLoginInfo != null && activity.wechatLoginInfo.isBinding()){
			activity.showUnbindDialog(activity.wechatLoginInfo, "weChatBindOrUnbind");
		}else{
			if(!WeChatLogin.getInstance(activity).isSupported()){
				MToast.showToast(activity, "本机未安装微信，无法绑定", Toast.LENGTH_SHORT);
			}else{
				ReportHelper.report("weChatBindOrUnbind", "bind");
				activity.startBindActivity(4);
			}
		}
	}
}
