/*
 * Uploads a news item for the current account and, if the server accepts it, stores the item
 * locally under the column the server returns. upload posts the given column value, the account id
 * and a tab-separated block of app and device fields. TopNewsUploadCallback checks stat and sends
 * a success message in both cases, carrying true or false.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.AppVersionUtil;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopNewsUploader {

	public void upload(Context context, String column, TopNewsInfo news, ResultCallback listener) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The column argument is sent under the key "url".
		params.add(new BasicNameValuePair("url", column));
		String accid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
		params.add(new BasicNameValuePair("ttaccid", accid));
		addCommonParams(context, params);

		String url = AppUrls.putNewsUrl;
		ParamRequest request = new ParamRequest(context, url, params);
		request.post(new TopNewsUploadCallback(context, news, listener));
	}

	/**
	 * Joins nine fields with tabs into one "param" value: channel id, channel name, device id,
	 * stored qid, OS prefix, device token, Android OS version, account id and app version name. A
	 * missing qid appears as the text "null" in its slot.
	 */
	private void addCommonParams(Context context, List<NameValuePair> list) {
		String dpid = AppUrls.appChannelId;
		String channelName = AppUrls.channelName;
		String devid = DeviceInfo.getDeviceId(context);
		String qid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
		String os = AppUrls.appPrefix;
		String devtoken = DeviceInfo.getDeviceToken(context);
		String ver = "Android" + DeviceInfo.getOsVersion();
		LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
		String accid = "";
		if (loginInfo != null) {
			accid = loginInfo.getAccid();
		}
		String localver = AppVersionUtil.getVersionName(context);
		StringBuffer param = new StringBuffer();
		param.append(dpid).append("\t").append(channelName).append("\t").append(devid).append("\t").append(qid).append("\t").append(os).append("\t")	
		.append(devtoken).append("\t").append(ver).append("\t").append(accid)
		.append("\t").append(localver);
		list.add(new BasicNameValuePair("param", param.toString()));
	}

	class TopNewsUploadCallback extends JsonObjectOrArrayHandler {

		TopNewsInfo news;

		public TopNewsUploadCallback(Context context, TopNewsInfo news, ResultCallback listener) {
			super(context, listener);
			this.news = news;
		}

		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			Log.e("tag", "result===>" + result);
			int stat = result.getInt("stat");
			if (stat == 1) {
				// The column used for local storage comes from the reply, not from the argument
				// passed to upload.
				String column = result.getString("column");
				LocalDataManager manager = LocalDataManager.getInstance(mContext);
				manager.saveTopNews(column, news);
				sendSucessMsg(true);
			} else {
				// A rejected upload is not reported as an error; the listener receives success
				// with false.
				sendSucessMsg(false);
			}
		}
	}
}
