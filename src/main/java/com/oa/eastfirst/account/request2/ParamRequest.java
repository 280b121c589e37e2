/*
 * Holds a URL and a list of name/value pairs, and post copies the pairs into RequestParams and
 * sends them through HttpClientHelper with the given callback. Subclasses extend the protected
 * list before posting.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.net.http.async.client.HttpClientHelper;
import com.oa.eastfirst.account.request.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 功 能: 带参数的 POST 请求基类
 */
public class ParamRequest {
	protected List<NameValuePair> params;
	protected String url;
	protected Context context;

	public ParamRequest(Context context, String url, List<NameValuePair> otherParams) {
		this.url = url;
		this.context = context;
		// The request builds its own list, so pairs that subclasses add do not reach the caller's
		// list; the pair objects themselves are shared.
		params = new ArrayList<NameValuePair>();
		if (otherParams != null) {
			params.addAll(otherParams);
		}
	}

	public void post(ResponseCallback responseCallback) {
		Log.e("tag", "post=====>" + url);
		RequestParams requestParams = new RequestParams();
		// Pairs are added to RequestParams in list order.
		for (int i = 0; i < params.size(); i++) {
			NameValuePair param = params.get(i);
			String key = param.getName();
			String value = param.getValue();
			requestParams.put(key, value);
			// key 参数的值不写入日志
			Log.e("tag", key + "===>" + ("key".equals(key) ? "***" : value));
		}
		HttpClientHelper.post(context, url, requestParams, responseCallback);
	}
}
