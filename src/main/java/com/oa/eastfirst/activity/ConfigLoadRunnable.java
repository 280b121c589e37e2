/*
 * Makes two requests in sequence and copies selected JSON fields into preferences. The usage-time
 * reply gives the report interval and three push switches as ints, and the global-config reply
 * gives the invite_friend boolean. Each reply is parsed on its own, so a missing or malformed
 * first reply does not stop the second request.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;
import android.util.Log;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import org.json.JSONObject;

/**
 * 请求推送开关及全局配置
 */
class ConfigLoadRunnable implements Runnable {

	final WelcomeActivity activity;

	ConfigLoadRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClientHelper.HttpResponse response = HttpClientHelper.request(AppUrls.useTimeUrl);
		if (response != null) {
			String result = response.getBody();
			Log.e("cfglog", "result==" + result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Each key is checked with has(), so absent fields keep their stored values. A
					// present field that cannot be read as an int throws, which skips the rest of
					// this block.
					if (jsonObject.has("intervtime")) {
						int postTime = jsonObject.getInt("intervtime");// 上报使用时长的时间间隔
						PrefUtils.put(AppUtils.getContext(), "post_online_time", postTime);
					}
					if (jsonObject.has("jiguang")) {
						int switchJpush = jsonObject.getInt("jiguang");
						PrefUtils.put(AppUtils.getContext(), "jiguang_taggle", switchJpush);
					}
					if (jsonObject.has("getui")) {
						int switchPush = jsonObject.getInt("getui");
						PrefUtils.put(AppUtils.getContext(), "getui_taggle", switchPush);
					}
					if (jsonObject.has("xinge")) {
						int switchXpush = jsonObject.getInt("xinge");
						PrefUtils.put(AppUtils.getContext(), "xg_taggle", switchXpush);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether the first request succeeded or not.
		HttpClientHelper.HttpResponse configResponse = HttpClientHelper.request(AppUrls.globalConfigUrl);
		if (configResponse != null) {
			String configResult = configResponse.getBody();
			Log.e("cfglog", "result==" + configResult);
			if (!TextUtils.isEmpty(configResult)) {
				try {
					JSONObject jsonObject = new JSONObject(configResult);
					if (jsonObject.has("invite_friend")) {// 邀请好友开关
						boolean showInviteFriend = jsonObject.getBoolean("invite_friend");
						PrefUtils.put(AppUtils.getContext(), "invite_friends", showInviteFriend);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
