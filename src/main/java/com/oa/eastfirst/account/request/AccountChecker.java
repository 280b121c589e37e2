/*
 * Posts a login name and user type to the account service with device parameters attached, and
 * turns the JSON reply into a callback result. A stat of 0 or 1 is reported as success carrying
 * that stat, and any other stat is reported as an error carrying it.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountChecker {

	public void checkAccount(Context context, final String loginName, final int usertype, final ResultCallback listener) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginname", loginName));
		params.add(new BasicNameValuePair("usertype", usertype + ""));

		final String url = UcenterUrls.getUid;
		System.out.println("loginurl=" + url);
		final DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		request.post(new AccountCheckCallback(context, request, listener));
	}

	class AccountCheckCallback extends JsonResponseHandler {

		public AccountCheckCallback(Context context, DeviceParamRequest request, ResultCallback listener) {
			super(context, request, listener);
		}

		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			// getInt throws JSONException when stat is missing or not a number; this method
			// declares the exception and leaves its handling to whoever calls onJsonObject.
			int stat = result.getInt("stat");
			if (stat == 0 || stat == 1) {
				sendSucessMsg(stat);
			} else {
				sendErrorMsg(stat);
			}
		}

	}

}
