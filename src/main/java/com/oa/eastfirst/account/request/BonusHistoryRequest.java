/*
 * Asks the server for an account's bonus total and passes it on as the raw bonusall string.
 * requestBonusHistory posts the accid through a DeviceParamRequest, and BonusHistoryHandler reads
 * the reply.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusHistoryRequest {
	
	public void requestBonusHistory(Context mContext, String accid, ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));	
		String url =AppUrls.bonusHistoryUrl;
		DeviceParamRequest request = new DeviceParamRequest(mContext, url, params);
		BonusHistoryHandler handler = new BonusHistoryHandler(mContext, request, callback);
		request.post(handler);
	}
	
	class BonusHistoryHandler extends JsonResponseHandler {

		public BonusHistoryHandler(Context ctx, DeviceParamRequest request, ResultCallback callback) {
			super(ctx, request, callback);
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			Log.e("tag", "history====>"+jsonObject);
			int stat = jsonObject.getInt("stat");
			// Only stat 0 succeeds. Every other stat ends in sendEmptyErrorMsg, so the callback
			// gets no status code. bonusall is passed on as a string, not parsed into a number.
			if (stat == 0) {
				String bonusall = jsonObject.getString("bonusall");
				sendSucessMsg(bonusall);
			}  else {
				sendEmptyErrorMsg();
			}
		}
	}
}
