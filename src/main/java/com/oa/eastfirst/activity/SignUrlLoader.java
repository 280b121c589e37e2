/*
 * Requests the monthly sign info with the given parameter list. A non-empty reply is cached under
 * task_month_sign_url and parsed by the activity. An empty reply falls back to the cached copy, or
 * to "" when nothing was stored.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.PrefUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 加载签到链接
 */
class SignUrlLoader implements Runnable {

	/** 本地缓存的签到链接 */
	private String cachedSignUrl;

	final TaskCenterActivity activity;
	final CopyOnWriteArrayList list;

	SignUrlLoader(TaskCenterActivity activity, CopyOnWriteArrayList list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void run() {
		// Any exception, including one from parseSignMonth, is caught and only logged.
		try {
			HttpClientHelper.HttpResponse response = HttpClientHelper.request(UcenterUrls.signMonthInfo, list);
			// A null response neither caches nor parses anything.
			if (response != null) {
				String result = response.getBody();
				if (!TextUtils.isEmpty(result)) {
					//网络请求成功后将数据本地缓存
					PrefUtils.put(activity, "task_month_sign_url",
							result);
					activity.parseSignMonth(result);
				} else {//返回为空，则加载本地缓存
					cachedSignUrl = PrefUtils.get(activity, "task_month_sign_url", "");
					activity.parseSignMonth(cachedSignUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
