/*
 * Posts to the registration-activity URL with no extra parameters and reads the JSON reply. On a
 * true "status" it parses the nested "config" string and stores several flags and the raw config
 * in preferences. The callback receives the status in every case.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
	public void fetchConfig(Context context, ResultCallback callback) {
		String url = AppUrls.regActiveUrl;
		ParamRequest pr = new ParamRequest(context, url, null);
		pr.post(new ConfigResponseHandler(context, callback));
	}

	class ConfigResponseHandler extends JsonObjectOrArrayHandler {

		public ConfigResponseHandler(Context context, ResultCallback callback) {
			super(context, callback);
		}

		@Override
		public void onJsonObject(JSONObject jobj) throws JSONException {
			boolean status = jobj.getBoolean("status");
			if(status) {
				String config = jobj.getString("config");
				// The config arrives as a JSON string inside the reply, so it is parsed a second
				// time. A missing show_s_window key throws here, before any preference is written.
				JSONObject jconfig = new JSONObject(config);
				boolean show_s_window = jconfig.getBoolean("show_s_window");
				// Both flags are stored from status, which is always true inside this branch.
				PrefUtils.put(AppUtils.getContext(), "contril_dialog", status);
				PrefUtils.put(AppUtils.getContext(), "is_Activity_Time", status);
				PrefUtils.put(AppUtils.getContext(), "is_Activity_NeedShow", show_s_window);
				PrefUtils.put(AppUtils.getContext(), "config", config);
			}
			// Runs for a false status too, so the callback sees false and no preferences change.
			sendSucessMsg(status);
		}

	}
}
