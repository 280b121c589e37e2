/*
 * Sends an account id to the first-login endpoint as a single form field, posting through
 * ParamRequest with an AccountHandler that receives the JSON reply.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 首次登录辅助类，用来上传账号accid
 */
public class AccountUploader {

	/**
	 * Builds one accid pair, posts it to AppUrls.firstLoginUrl and hands the listener to the
	 * handler's base class; nothing is returned to the caller.
	 */
	public void uploadAccid(Context context, String accid,
							ResultCallback listener){
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("accid", accid));
		String url = AppUrls.firstLoginUrl;
		ParamRequest request = new ParamRequest(context,url,param);
		request.post(new AccountHandler(context, listener));
	}

	class AccountHandler extends JsonObjectOrArrayHandler {
		public AccountHandler(Context context,ResultCallback listener) {
			super(context, listener);
		}
		/**
		 * The reply object is only logged; this override passes no result to the listener.
		 */
		@Override
		public void onJsonObject(JSONObject response) {
			Log.e("first", "response===>" + response);
		}
	}
}
