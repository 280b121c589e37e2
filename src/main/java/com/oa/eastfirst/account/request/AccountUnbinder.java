/*
 * Sends an unbind request for one linked login type of an account and, on success, drops the login
 * info of that type stored on the device. unbindAccount builds the form fields and posts them
 * through DeviceParamRequest. The inner handler parses the JSON reply, where stat 0 means success.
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

/**
 * Posts accid, login name and usertype to the unbinding URL.
 */
public class AccountUnbinder {

	public void unbindAccount(Context context, String accid, String loginname, int usertype, final ResultCallback listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("loginname", loginname));
		// The user type is sent as its decimal string.
		params.add(new BasicNameValuePair("usertype", usertype + ""));
	
		final String url = UcenterUrls.unbinding;
		System.out.println("loginurl=" + url);
		final DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		// The handler keeps usertype so it knows which login info to remove once the reply
		// arrives.
		request.post(new AccountUnbindCallback(context, request, usertype, listener));
	}
	
	
	class AccountUnbindCallback extends JsonResponseHandler {

		/**
		 * Set once in the constructor, and used as the key of the login info that is removed on
		 * success.
		 */
		int userType;
		public AccountUnbindCallback(Context context, DeviceParamRequest request, int usertype, ResultCallback listener) {
			super(context, request, listener);
			this.userType = usertype;
		}
		
		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			int stat = result.getInt("stat");
			// msg is read whatever the stat, so a response without it throws JSONException.
			String msg = result.getString("msg");
			// On success the caller is notified first, then the stored login info for this
			// usertype is removed. A nonzero stat leaves local data untouched and passes stat and
			// msg on.
			if(stat == 0 ) {
				sendSucessMsg();
				AccountManager.getInstance(mContext).removeLoginInfo(mContext, userType);
				 
			} else {
				sendErrorMsg(stat, msg);
			}
		}
	}
}
