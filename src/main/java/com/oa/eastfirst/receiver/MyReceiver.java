/*
 * Handles JPush broadcasts. Every broadcast first logs its extras and tries to read a "url" field
 * from the JSON in EXTRA_EXTRA into targetUrl, and only then checks the action. Only a
 * notification-opened broadcast does real work. It clears that notification and stores the URL in
 * preferences under AppUrls.notifyUrlKey. It then starts NotifyNewsDetailActivity with the URL as
 * the intent data and inside a "topnewsinfo" bundle. All other actions are only logged.
 */
package com.oa.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.activity.NotifyNewsDetailActivity;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Written only by saveUrlFromJson. When the JSON lacks "url" or fails to parse, it keeps its
	 * previous value on this instance, which is null if nothing was set.
	 */
	String targetUrl =null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String bundleString=bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		// Runs before the action is checked, so the URL is parsed for every action, not only for
		// opened notifications.
		saveUrlFromJson(bundleString);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
					
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
			
			// A missing notification ID reads as 0 through getInt.
			JPushInterface.clearNotificationById(AppUtils.getAppContext(),bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			Intent notifyintent=new Intent(context,NotifyNewsDetailActivity.class);
			Bundle intentbundle = new Bundle();
			// Written even when targetUrl is null, so the stored preference follows the latest
			// parse result.
			PrefUtils.putString(AppUtils.getAppContext(), AppUrls.notifyUrlKey,targetUrl);
			// Intent data is set only for a non-null URL, while the bundle below always gets the
			// "url" key, possibly null.
			if (targetUrl != null) {
				notifyintent.setData(Uri.parse(targetUrl));
			}
			intentbundle.putString("url", targetUrl);
			intentbundle.putString("type", "notify");
			intentbundle.putString("notify", "notify");
			notifyintent.putExtra("topnewsinfo", intentbundle);
            // NEW_TASK is needed to start an activity from a receiver's non-activity context.
            // CLEAR_TOP removes activities above an existing NotifyNewsDetailActivity in that
            // task.
            notifyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notifyintent);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Read straight from the intent, with false used when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Null or empty input leaves targetUrl unchanged, and a parse error is only printed. For
	 * example, {"url":"a"} sets targetUrl to "a", while {} leaves it as it was.
	 */
	private void saveUrlFromJson(String bundleString) {

		if(!TextUtils.isEmpty(bundleString)) {
			try {
				JSONObject job = new JSONObject(bundleString);
				if (job.has("url")) {
					targetUrl= job.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 打印所有的 intent extra 数据
		private static String printBundle(Bundle bundle) {
		// Reads each key with the type it is stored as: the notification ID as int, the connection
		// flag as boolean, and everything else as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
