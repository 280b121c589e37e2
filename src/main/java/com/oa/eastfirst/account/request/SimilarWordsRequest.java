/*
 * Asks the server for words similar to a query and returns them as a list of strings.
 * requestSimilarWords posts the query plus a tab-separated device and app string from
 * addCommonParams. SimilarWordsHandler copies every entry of the reply's similarwords array, in
 * order.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.AppVersionUtil;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarWordsRequest {
	
	public void requestSimilarWords(Context mContext, String reqwords, ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqwords", reqwords));	
		addCommonParams(mContext, params);
		String url = AppUrls.similarUrl;
		ParamRequest request = new ParamRequest(mContext, url, params);
		SimilarWordsHandler handler = new SimilarWordsHandler(mContext, callback);
		request.post(handler);
	}
	
	/**
	 * Builds the param value from nine tab-joined fields: channel name first, then channel id,
	 * imei, qid, prefix, network type, Android plus the OS version, account id and app version. A
	 * null qid becomes the text null, and with no login the account id is an empty field.
	 */
	private void addCommonParams(Context mContext, List<NameValuePair> params) {
    	String channelName = AppUrls.channelName;
    	String appChannelId = AppUrls.appChannelId;
    	String imei = DeviceInfo.getImei(mContext);
    	String qid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
		String prefix =AppUrls.appPrefix;
		String netType = DeviceInfo.getNetworkType(mContext);
		String osVersion = "Android"+DeviceInfo.getOsVersion();
		LoginInfo loginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
		String ttaccid="";
		if(loginInfo!=null){
			ttaccid = loginInfo.getAccid();
		}
		String appversion = AppVersionUtil.getVersionName(mContext);
		StringBuilder param = new StringBuilder();
		param.append(channelName).append("\t")
			 .append(appChannelId).append("\t")
			 .append(imei).append("\t")
			 .append(qid).append("\t")
			 .append(prefix).append("\t")
			 .append(netType).append("\t")
			 .append(osVersion).append("\t")
			 .append(ttaccid).append("\t")
			 .append(appversion);
		params.add(new BasicNameValuePair("param", param.toString()));
	}
	
	class SimilarWordsHandler extends JsonObjectOrArrayHandler {

		public SimilarWordsHandler(Context ctx, ResultCallback callback) {
			super(ctx, callback);
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			Log.e("tag", "result===>"+jsonObject);
			// A reply without similarwords makes getJSONArray throw JSONException out of this
			// method. An empty array gives an empty list on success.
			JSONArray data = jsonObject.getJSONArray("similarwords");
			List<String> similars = new ArrayList<String>();
			for(int i=0;i<data.length();i++){
				String word = data.getString(i);
				similars.add(word);
			}
			sendSucessMsg(similars);
		}

	}
}
