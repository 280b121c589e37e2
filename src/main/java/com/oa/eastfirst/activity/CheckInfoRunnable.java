/*
 * Fetches the update-info URL once and stores the raw body in preferences under checkinfo. With no
 * response or no body, the previous cached value stays.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * 获取检查信息并缓存
 */
class CheckInfoRunnable implements Runnable {

	final WelcomeActivity activity;

	CheckInfoRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClientHelper.HttpResponse response = HttpClientHelper.request(AppUrls.updateInfoUrl);
		if (response != null) {
			String result = response.getBody();
			// Only a null body is skipped; an empty string is still written.
			if (result != null) {// 如果请求到返回值就更新checkinfo的缓存值
				PrefUtils.put(AppUtils.getContext(), "checkinfo", result);
			}
		}
	}

}
