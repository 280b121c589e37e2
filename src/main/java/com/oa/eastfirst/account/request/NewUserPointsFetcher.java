/*
 * Fetches the points earned by a new user. It sends a GET to the new-user log URL with encoded
 * account parameters added, and the JSON reply carries status and point. Only status true reaches
 * the callback, with point as a string; status false sends nothing from here.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.UrlRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserPointsFetcher {
	public void fetchNewUserPoints(Context context, ResultCallback callback) {
		String url = AccountParams.buildEncodedParams(PointUrls.newUserLogUrl);

		// Logs the bare URL, not the one that carries the parameters.
		System.out.println("getsmscode_url=" + PointUrls.newUserLogUrl);

		UrlRequest ur = new UrlRequest(context, url);
		ur.get(new NewUserPointsHandler(context, callback));

	}

	class NewUserPointsHandler extends JsonObjectOrArrayHandler {

		public NewUserPointsHandler(Context context, ResultCallback callback) {
			super(context, callback);
		}

		@Override
		public void onJsonObject(JSONObject jobj) throws JSONException {
			boolean status = jobj.getBoolean("status");
			if (status) {
				sendSucessMsg(jobj.getString("point"));
			}
		}

	}
}
