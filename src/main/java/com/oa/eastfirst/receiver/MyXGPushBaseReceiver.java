/*
 * Receives XG push callbacks, of which only text messages are handled; the other callbacks do
 * nothing. The message content is parsed from JSON into NewsPushInfo, stamped with the receive
 * time, and its relative URL is made absolute. On success the info is saved through CacheTableSql
 * and stored on AccountManager, and AccountManager is notified asynchronously with code -20.
 * PushNotifyTask is then posted one second later to decide whether to show a notification.
 */
package com.oa.eastfirst.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oa.eastfirst.database.CacheTableSql;
import com.oa.eastfirst.domain.NewsPushInfo;
import com.oa.eastfirst.account.request.AccountManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyXGPushBaseReceiver extends XGPushBaseReceiver {
	public static boolean isRegistered;

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	/**
	 * 接收推送消息的回调
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		//收到推送：①缓存新闻和获取时间，②延时调用常规通知栏通知方法
		NewsPushInfo newsPushInfo=parsePushInfo(message.getContent());
		// A null result, from any parse failure, skips caching and the notification entirely.
		if(newsPushInfo!=null){
			CacheTableSql cacheTableSql=new CacheTableSql(context);
			cacheTableSql.saveNewsPushInfo(newsPushInfo);
			AccountManager.getInstance(context).newsPushInfo=newsPushInfo;
			AccountManager.getInstance(context).notifyChangedAsync(-20);
			// new Handler() binds to the calling thread's looper. PushNotifyTask checks
			// AccountManager.needsRefresh when it runs one second later, not at posting time.
			new Handler().postDelayed(new PushNotifyTask(this, context,newsPushInfo),1000);
		}

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	/**
	 * Any exception yields null. This includes Gson returning null for empty content, which then
	 * fails at setTime.
	 */
	private NewsPushInfo parsePushInfo(String message) {
		Gson gson = new Gson();
		NewsPushInfo newsPushInfo = null;
		try {
			newsPushInfo = gson.fromJson(message, NewsPushInfo.class);
			// The time is when the message reached the device, to the minute, not a time taken
			// from the payload.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			long messageTime = System.currentTimeMillis();
			Date curDate = new Date(messageTime);
			String messageTimeStr = dateFormat.format(curDate);
			newsPushInfo.setTime(messageTimeStr);
			// A non-empty URL without the site prefix gets the site's mobile path prepended, so
			// "a.html" becomes that path plus "a.html". Empty URLs are left as they are.
			if (!TextUtils.isEmpty(newsPushInfo.getUrl())
					&& !newsPushInfo.getUrl().contains(
							"http://mini.news.example/")) {
				String url = "http://mini.news.example/mobile/"
						+ newsPushInfo.getUrl();
				newsPushInfo.setUrl(url);
			}
		}catch (Exception e){
			newsPushInfo=null;
		}
		return newsPushInfo;
	}
}
