/*
 * Parses the response as a JSON object and checks its "stat" field. A stat of 101 hands this
 * handler to a RetryRunnable on a pool thread, which fetches a fresh key and re-posts the same
 * DeviceParamRequest. Any other stat goes to onJsonObject. An empty body gives error -1, and a
 * parse failure or an exception from the hook gives -2.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.sign.ThreadPoolHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends MessageResponseHandler {
	/**
	 * Read by RetryRunnable to re-post this same request.
	 */
	DeviceParamRequest request;

	public JsonResponseHandler(Context context,
			DeviceParamRequest request, ResultCallback resultCallback) {
		super(context, resultCallback);
		this.request = request;
	}

	@Override
	public void onResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			sendErrorMsg(-1);
			return;
		}
		Log.e("tag", "result===>" + result);
		parseResponse(mContext, result);
	}

	private void parseResponse(Context context, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getInt throws when "stat" is missing or is not numeric, so such bodies end in error
			// -2.
			int stat = json.getInt("stat");
			// stat 为 101 时重新获取 key 并重试
			if (stat == 101) {
				ThreadPoolHolder.getInstance().execute(new RetryRunnable(this));
				return;
			}
			onJsonObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			sendErrorMsg(-2);
		}
	}
	
	
	public abstract void onJsonObject(JSONObject json) throws JSONException;
}
