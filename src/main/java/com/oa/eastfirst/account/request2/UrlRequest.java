/*
 * Sends a GET request to the stored URL with an appVer query parameter added, and reports the
 * result to the given callback.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.util.Log;

import com.net.http.async.client.HttpClientHelper;
import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.util.AppVersionUtil;

public class UrlRequest {
	protected String url;
	protected Context context;

	public UrlRequest(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	public void get(ResponseCallback responseCallback) {
		String appVer = "appVer=" + AppVersionUtil.getAppVersion(context);
		String appEnd = "";
		if (url.contains("?")) {
			appEnd = "&" + appVer;
		} else {
			appEnd = "?" + appVer;
		}
		// The url field is left as it is, so each call adds the parameter once.
		Log.e("tag", "url==>" + url + appEnd);
		HttpClientHelper.get(context, url + appEnd, null, responseCallback);
	}
}
