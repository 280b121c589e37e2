/*
 * Posts a mobile number and an SMS type to request a verification code. A true "status" in the
 * JSON reply reports success; otherwise the reply's error_code is passed to the error callback.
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

public class SmsCodeSender {
	public void sendSmsCode(Context context, String mobile, String smsType,
			ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", smsType));

		String url = UcenterUrls.smsCodeUrl;
		System.out.println("getsmscode_url=" + url);

		ParamRequest pr = new ParamRequest(context, url, params);
		pr.post(new SmsCodeSendHandler(context, callback));

	}

	class SmsCodeSendHandler extends JsonObjectOrArrayHandler {

		public SmsCodeSendHandler(Context context, ResultCallback callback) {
			super(context, callback);
		}

		@Override
		public void onJsonObject(JSONObject jobj) throws JSONException {
			boolean status = jobj.getBoolean("status");
			if (status) {
				sendSucessMsg();
			} else {
				// error_code is read only on failure, so a success reply need not contain it.
				sendErrorMsg(jobj.getInt("error_code"));
			}
		}

	}
}
