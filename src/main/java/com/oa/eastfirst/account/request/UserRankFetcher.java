/*
 * Requests the current user's own rank entry from the server and keeps the raw JSON reply under
 * the userRank preference key, where RankLoader reads it back. fetchUserRank posts the account id,
 * and the handler stores the reply before reporting success, so the listener can read it at once.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 当前用户排行信息获取器
 */
public class UserRankFetcher {

	/**
	 * 请求当前用户的排行信息
	 */
	public void fetchUserRank(Context context, String accid,
			ResultCallback listener) {
		String url = AppUrls.selfTopListUrl;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));
		
		ParamRequest request = new ParamRequest(context, url, params);
		request.post(new UserRankResponseHandler(context, listener));
	}

	/**
	 * 排行信息响应处理回调
	 */
	class UserRankResponseHandler extends JsonObjectOrArrayHandler {

		public UserRankResponseHandler(Context context, ResultCallback listener) {
			super(context, listener);
		}

		@Override
		public void onJsonObject(JSONObject response) {
			Log.e("tag", "response==>" + response);
			// The whole reply is stored without checking its status field; parseSelfRank checks
			// status when reading it.
			PrefUtils.putString(mContext, "userRank", response.toString());
			sendSucessMsg();
		}

	}

}
