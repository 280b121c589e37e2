/*
 * Fetches the hot search words with a GET and hands at most the first ten to the callback as
 * strings. HotWordsHandler reads them from the ret array of the reply object.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.UrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsRequest {
	
	public void requestHotWords(Context mContext, ResultCallback callback) {
		String url = AppUrls.hotWordsUrl;
		System.out.println("getsmscode_url="+url);
		UrlRequest request = new UrlRequest(mContext, url);
		HotWordsHandler handler = new HotWordsHandler(mContext, callback);
		request.get(handler);
	}
	
	class HotWordsHandler extends JsonObjectOrArrayHandler {
		public HotWordsHandler(Context ctx, ResultCallback callback) {
			super(ctx, callback);
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			JSONArray jsarray = jsonObject.getJSONArray("ret");
			List<String> hots = new ArrayList<String>();
			// The list is capped at 10: a ret array of 15 words gives the first 10, and one of 4
			// gives all 4.
			for(int i=0;i<jsarray.length()&&i<10;i++){
				String word = jsarray.getString(i);
				hots.add(word);
			}
			sendSucessMsg(hots);
		}

	}
}
