/*
 * A Runnable queued by CityLocator.start. It GETs the column list with appPrefix as apptypeid and
 * saves the body in preferences under the columns URL. A null response or any exception leaves the
 * cache unchanged.
 */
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
			HttpClientHelper.HttpResponse response = HttpClientHelper.get(url);
			if (response != null) {
				String json = response.getBody();
				PrefUtils.saveString(AppUtils.getContext(), AppUrls.columnsUrl, json);
			}
		} catch (Exception e) {
		}
	}
}
