/*
 * Fetches the account's favourites from the server, stores them in the local database and returns
 * them as FavoritesItem objects. requestFavorites posts the account id plus a tab-separated device
 * and app string built by addCommonParams. FavoritesHandler converts each array entry into a
 * TopNewsInfo and then, through LocalDataManager, into a FavoritesItem. The whole list is saved
 * with saveList before the callback gets it.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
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

public class FavoritesRequest {

	public void requestFavorites(Context mContext, ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("column", ""));
		// This needs a current login, since its accid is read without a null check.
		LoginInfo loginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
		String accid = loginInfo.getAccid();
		params.add(new BasicNameValuePair("ttaccid", accid));
		addCommonParams(mContext, params);
		String url = AppUrls.getIncreaseUrl;
		ParamRequest request = new ParamRequest(mContext, url, params);
		FavoritesHandler handler = new FavoritesHandler(mContext, "", callback);
		request.post(handler);
	}

	/**
	 * Joins nine values with tabs in this order: channel id, channel name, imei, qid, prefix,
	 * network type, Android plus the OS version, account id and app version. StringBuilder appends
	 * a missing qid as the text null. With no login the account id field is empty, which leaves
	 * two tabs side by side.
	 */
	private void addCommonParams(Context mContext, List<NameValuePair> params) {
		String cid = AppUrls.appChannelId;
		String channelName = AppUrls.channelName;
		String imei = DeviceInfo.getImei(mContext);
		String qid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
		String prefix = AppUrls.appPrefix;
		String netType = DeviceInfo.getNetworkType(mContext);
		String osVersion = "Android" + DeviceInfo.getOsVersion();
		LoginInfo loginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
		String ttaccid = "";
		if (loginInfo != null) {
			ttaccid = loginInfo.getAccid();
		}
		String appversion = AppVersionUtil.getVersionName(mContext);
		StringBuilder param = new StringBuilder();
		param.append(cid).append("\t").append(channelName).append("\t").append(imei).append("\t").append(qid)
				.append("\t").append(prefix).append("\t").append(netType).append("\t").append(osVersion).append("\t")
				.append(ttaccid).append("\t").append(appversion);
		params.add(new BasicNameValuePair("param", param.toString()));
	}

	class FavoritesHandler extends JsonObjectOrArrayHandler {
		/**
		 * A non-empty key makes saveList run with saveRead true. requestFavorites passes an empty
		 * key, so its lists are saved with false.
		 */
		String cacheKey = "";

		public FavoritesHandler(Context ctx, String cacheKey, ResultCallback callback) {
			super(ctx, callback);
			this.cacheKey = cacheKey;
		}

		@Override
		public void onJsonArray(JSONArray jsonArray) throws JSONException {
			Log.e("tag", "arrayresult===>" + jsonArray);
			List<FavoritesItem> favList = new ArrayList<FavoritesItem>();
			Log.e("tag", "size==>" + jsonArray.length());
			// Every field is optional. Missing text fields keep the defaults set just below, and
			// missing image arrays stay null rather than empty.
			for (int i = 0; i < jsonArray.length(); i++) {
				String column = "";
				String caption = "未知";
				String source = "未知";
				String pagedate = "未知";
				String url="";
				List<Image> miniimgs = null;
				List<Image> lbimgs = null;
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("column")) {
					column = obj.getString("column");
				}
				if (obj.has("topic")) {
					caption = obj.getString("topic");
				}
				if (obj.has("source")) {
					source = obj.getString("source");
				}
				if (obj.has("pagedate")) {
					pagedate =obj.getString("pagedate");
				}
				if(obj.has("url")){
					url = obj.getString("url");
				}
				// Image entries default to an empty src and 0 width and height, so an entry with
				// only src gives an Image of 0 by 0.
				if (obj.has("miniimg")) {
					miniimgs = new ArrayList<Image>();
					JSONArray miniimgArray = obj.getJSONArray("miniimg");
					for (int j = 0; j < miniimgArray.length(); j++) {
						JSONObject imgObj = miniimgArray.getJSONObject(j);
						String src = "";
						int imgwidth = 0;
						int imgheight = 0;
						if (imgObj.has("src")) {
							src = imgObj.getString("src");
						}
						if (imgObj.has("imgwidth")) {
							imgwidth = imgObj.getInt("imgwidth");
						}
						if (imgObj.has("imgheight")) {
							imgheight = imgObj.getInt("imgheight");
						}
						Image image = new Image(imgwidth, imgheight, src);
						miniimgs.add(image);
					}
				}
				// Parsed the same way as miniimg; these become the lbimgs argument.
				if (obj.has("lbimg")) {
					lbimgs = new ArrayList<Image>();
					JSONArray lbimgArray = obj.getJSONArray("lbimg");
					for (int j = 0; j < lbimgArray.length(); j++) {
						JSONObject imgObj = lbimgArray.getJSONObject(j);
						String lburl = "";
						int lbimgwidth = 0;
						int lbimgheight = 0;
						if (imgObj.has("src")) {
							lburl = imgObj.getString("src");
						}
						if (imgObj.has("imgwidth")) {
							lbimgwidth = imgObj.getInt("imgwidth");
						}
						if (imgObj.has("imgheight")) {
							lbimgheight = imgObj.getInt("imgheight");
						}
						Image image = new Image(lbimgwidth, lbimgheight, lburl);
						lbimgs.add(image);
					}
				}
				Log.e("tag", "data===>" + caption);
				TopNewsInfo newsData= new TopNewsInfo(pagedate,0,lbimgs,miniimgs,0,"",source,"",caption, "", url, 0,0,0,0,"-1");
				LocalDataManager localDb = LocalDataManager.getInstance(mContext);
				// column is passed to toFavoritesItem separately, alongside the built news data.
				FavoritesItem item = localDb.toFavoritesItem(column, newsData);
				favList.add(item);
			}
			boolean saveRead = false;
			if (!TextUtils.isEmpty(cacheKey)) {
				saveRead = true;
			}
			LocalDataManager localDb = LocalDataManager.getInstance(mContext);
			// The list is saved before the callback, so a listener that reads the database on
			// success sees the new list.
			localDb.saveList(favList, saveRead);
			sendSucessMsg(favList);
		}

		/**
		 * Object replies are ignored, and no callback is sent for them.
		 */
		@Override
		public void onJsonObject(JSONObject jsonObject) {

		}
	}

}
