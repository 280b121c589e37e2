/*
 * Posts a mobile number, code type and SMS code to the code-check endpoint and reports the
 * outcome. A true "status" in the JSON reply becomes success; otherwise the reply's "error_code"
 * is sent as the error.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifier {

	public void verifySmsCode(Context context, String mobile, String type, String code, final ResultCallback listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("code", code));
		String url = UcenterUrls.checkCode;
		System.out.println("verifysmscode_url=" + url);
		// This is a plain ParamRequest rather than a device-parameter request, and the callback is
		// not given the request.
		final ParamRequest request = new ParamRequest(context, url, params);
		request.post(new SmsVerifyCallback(context, listener));
	}

	class SmsVerifyCallback extends JsonObjectOrArrayHandler {

		public SmsVerifyCallback(Context context, ResultCallback listener) {
			super(context, listener);
		}

		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			boolean isSuccess = result.getBoolean("status");
			if (isSuccess) {
				sendSucessMsg();
			} else {
				// error_code is read only on failure; if it is absent, getInt throws JSONException
				// out of this method.
				sendErrorMsg(result.getInt("error_code"));
			}
		}
	}
}
