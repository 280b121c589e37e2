/*
 * Handles the response to CityLocator's city POST and saves the body in preferences under the
 * columns URL key, using the locator's activity as context; onFailure does nothing.
 */
package com.oa.eastfirst.util.helper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.PrefUtils;

/**
 * description : 上传新闻城市回调
 */
class CityPostCallback extends RequestCallBack<String> {
	final CityLocator locator;
	
	CityPostCallback(CityLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onFailure(HttpException error, String msg) {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		String json = responseInfo.result;
		// This is the same key FetchTask writes to.
		PrefUtils.saveString(locator.activity, AppUrls.columnsUrl, json);
	}
}
