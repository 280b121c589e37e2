/*
 * On any broadcast, saves the static pendingNotifyUrl through CacheTableSql if one is set. Nothing
 * here clears the field, so later broadcasts save the same URL again.
 */
package com.oa.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oa.eastfirst.database.CacheTableSql;

public class NotifyReceiver extends BroadcastReceiver {
	public static String pendingNotifyUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (pendingNotifyUrl != null) {//把待处理的推送地址存进数据库
			CacheTableSql cacheTableSql = new CacheTableSql(context);
			cacheTableSql.saveNotifyUrl(pendingNotifyUrl);
		}
	}
}
