/*
 * Handles the reply to an invite-code submission. The status flag in the JSON body picks between a
 * toast showing the awarded bonus and a toast asking the user to enter the code again.
 */
package com.oa.eastfirst.activity;

import cz.msebera.android.httpclient.Header;

import com.oa.eastfirst.ui.widget.MToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交邀请码数据结果处理器
 */
class InviteCodeResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final UserCenterActivity activity;

	InviteCodeResponseHandler(UserCenterActivity activity) {
		this.activity = activity;
	}

	/**
	 * A failed request shows nothing to the user.
	 */
	@Override
	public void onFailure(int errorCode, Header[] headers, byte[] body, Throwable error) {

	}

	@Override
	public void onSuccess(int errorCode, Header[] headers, byte[] body) {
		// The body is decoded with the default charset. A body that is not JSON, or has no status,
		// only logs the stack trace and shows no toast.
		String result = new String(body);
		try {
			JSONObject object = new JSONObject(result);
			boolean suc = object.getBoolean("status");
			if (suc) {
				String bonus = object.getString("bonus");
				MToast.showToast(activity, String.format("恭喜您获得%s积分",bonus), 2000);
			} else {
				MToast.showToast(activity, "邀请码错误，请到我的-邀请码页面再次输入邀请码", 2000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
