package com.oa.eastfirst.util.helper;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * description : 从服务器获取数据并缓存的Task
 */
class FetchTask implements Runnable {
	final CityLocator locator;

	FetchTask(CityLocator locator) {
		this.locator = locator;
	}
	@Override
	public void run() {
		try {
			String url = AppUrls.columnsUrl + "?apptypeid=" + AppUrls.appPrefix;
			HttpClientHelper.HttpResponse repsonse = HttpClientHelper.get(url);
			if (repsonse != null) {
				String json = repsonse.getBody();
				PrefUtils.saveString(AppUtils.getContext(), AppUrls.columnsUrl, json);
			}
		} catch (Exception e) {
		}
	}
}
