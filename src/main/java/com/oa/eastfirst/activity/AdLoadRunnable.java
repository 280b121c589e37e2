/*
 * Clears the first-open flag for the mine page, then fetches the list-ad rules at most once per 24
 * hours. A non-empty reply is cached in preferences under the request URL and handed to
 * WelcomeActivity.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * 加载应用信息
 */
class AdLoadRunnable implements Runnable {

	final WelcomeActivity activity;

	AdLoadRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The default is true when the key was never written, so only the first run writes false.
		boolean isFirstOpen = PrefUtils.get(AppUtils.getContext(), "is_first_open_mine",
				true);// 是否是第一次打开"我的"标志
		if (isFirstOpen) {// 如果是第一次打开"我的"就向sp中保存状态
			PrefUtils.put(AppUtils.getContext(), "is_first_open_mine", false);
		}
		// A missing timestamp reads as 0, so the first run always passes the 24-hour test.
		long time = PrefUtils.get(AppUtils.getContext(), "list_ad_time", 0L);
		long current_time = System.currentTimeMillis();
		// 24 * 3600 * 1000 is 86,400,000 ms. Example: last fetch at 1,000,000 and now 86,400,001
		// differ by 85,400,001, which is below the limit, so no request is made.
		if (current_time - time > 24 * 3600 * 1000) {// 如果之前的接口时间大于24H就重新请求网络
			HttpClientHelper.HttpResponse response = HttpClientHelper.request(AppUrls.secondStartUrl);
			if (response != null) {
				String result = response.getBody();
				if (!TextUtils.isEmpty(result)) {
					PrefUtils.put(AppUtils.getContext(), AppUrls.secondStartUrl, result);
					// The time is saved only after a non-empty body, so a failed or empty reply
					// keeps the old time and the next run asks again.
					PrefUtils.put(AppUtils.getContext(), "list_ad_time", System.currentTimeMillis());
					activity.applyListAdRuler(result);
				}
			}
		}
	}

}
