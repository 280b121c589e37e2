/*
 * Sends a list of favorites to the collection-delete endpoint and, when the server confirms,
 * removes the same items from the local database. sync joins the items' column values with '|',
 * adds the current account id and a tab-separated block of app and device fields, and posts them.
 * FavoritesSyncCallback reads the reply's stat and reports whether the local removal succeeded.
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
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.AppVersionUtil;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesSyncer{


	public void sync(Context context, List<FavoritesItem> favoritesItemList, ResultCallback listener) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuilder builder = new StringBuilder();
		int i = 0;
		// For columns a, b and c the loop builds "a|b|c|", and the delete below drops the trailing
		// bar, giving "a|b|c".
		for(i=0; i<favoritesItemList.size(); ++i) {
			builder.append(favoritesItemList.get(i).getColumn()).append("|");
		}
		builder.delete(builder.length() - 1, builder.length());
		params.add(new BasicNameValuePair("column", builder.toString()));
		String accid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
		params.add(new BasicNameValuePair("ttaccid", accid));
		addCommonParams(context, params);
		
		String url = AppUrls.deleteCollectionUrl;
		ParamRequest request = new ParamRequest(context, url, params);
		request.post(new FavoritesSyncCallback(context, favoritesItemList, listener));
	}
	
	/**
	 * Builds one "param" value from nine tab-separated fields in a fixed order: channel id,
	 * channel name, device id, stored qid, OS prefix, device token, "Android" plus OS version,
	 * account id and app version name. StringBuffer.append writes a null field, such as a missing
	 * qid, as the text "null".
	 */
	private void addCommonParams(Context context,List<NameValuePair> list) {
		String dpid = AppUrls.appChannelId;
		String channelName = AppUrls.channelName;
		String devid = DeviceInfo.getDeviceId(context);
		String qid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
		String os = AppUrls.appPrefix;
		String devtoken = DeviceInfo.getDeviceToken(context);
		String ver = "Android" + DeviceInfo.getOsVersion();
		LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
		String accid = "";
		// With no current login the account id field stays empty instead of failing.
		if(loginInfo != null) {
			accid = loginInfo.getAccid();
		}
		String localver = AppVersionUtil.getVersionName(context);
		StringBuffer param = new StringBuffer();
		param.append(dpid).append("\t")
		     .append(channelName).append("\t")
		     .append(devid).append("\t")
		     .append(qid).append("\t")
		     .append(os).append("\t")
		     .append(devtoken).append("\t")
		     .append(ver).append("\t")
		     .append(accid).append("\t")
		     .append(localver);
		list.add(new BasicNameValuePair("param", param.toString()));
	}
	
	class FavoritesSyncCallback extends JsonObjectOrArrayHandler {
		
		List<FavoritesItem> favoritesItemList;
		
		public FavoritesSyncCallback(Context context,List<FavoritesItem> favoritesItemList, ResultCallback listener) {
			super(context, listener);
			this.favoritesItemList = favoritesItemList;
		}

		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			Log.e("tag", "result===>" + result);
			int stat = result.getInt("stat");
			// Only stat 1 touches the local database. Any other stat removes nothing and reports
			// success carrying false rather than an error.
			if(stat == 1) {
				LocalDataManager dataManager = LocalDataManager.getInstance(mContext);
				boolean ret = dataManager.removeFavorites(favoritesItemList);
				sendSucessMsg(ret);
			} else {
				sendSucessMsg(false);
			}
		}
	}
}
