/*
 * Loads the subscription catalog, showing a cached copy first and then refreshing it from the
 * network. requestSubscribeCatalog hands a CatalogLoadTask to the thread pool, which delivers any
 * cache and then starts a GET. SubscribeCatalogHandler passes the JSON array to another pool task,
 * which calls parseCatalog. parseCatalog builds a flat list and a per-title grouping, writes both
 * back to DataStore, and calls back only when no cache was shown.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.common.base.util.DataStore;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.domain.SubCatagoryAndCatalogtInfo;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.SubscribeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeCatalogRequest {

	boolean refreshing = false;
	String lastQuery = "";
	/**
	 * Read by parseCatalog: 0 selects the flat list as the callback payload, and any other value
	 * selects the grouped info.
	 */
	int catalogType;
	/**
	 * Set by CatalogLoadTask on a cache hit. While it is true, parseCatalog still updates
	 * DataStore but sends no callback, so the cached data stays on show.
	 */
	boolean cacheLoaded = false;

	
	public void requestSubscribeCatalog(Context mContext, int catalogType, ResultCallback callback) {
		String url = AppUrls.rssUrl;
		this.catalogType = catalogType;
		ThreadPoolHolder.getInstance().execute(new CatalogLoadTask(this,catalogType,mContext, callback, url));
	}

	class SubscribeCatalogHandler extends JsonObjectOrArrayHandler {

		public SubscribeCatalogHandler(Context ctx, ResultCallback callback) {
			super(ctx, callback);
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) {

		}

		@Override
		public void onJsonArray(JSONArray jsonArray) throws JSONException {
			super.onJsonArray(jsonArray);
			// Parsing runs on a pool thread rather than on the thread that delivered the reply.
			ThreadPoolHolder.getInstance().execute(new CatalogParseTask(this,jsonArray));
		}


		 final void  parseCatalog(JSONArray jsonArray) throws JSONException{
			Log.e("tag", "response==>" + jsonArray);
			List<TitleInfo> titles = new ArrayList<TitleInfo>();
			List<SubscribtCatalogInfo> catalogData = new ArrayList<SubscribtCatalogInfo>();
			Map<String, List<SubscribtCatalogInfo>> catalogs = new HashMap<String, List<SubscribtCatalogInfo>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Titles and sub-catalogs are keyed through StringUtil.toKey. If two titles share
				// a key, both stay in titles, but the later group replaces the earlier one in
				// catalogs.
				List<SubscribtCatalogInfo> subCatalogs = new ArrayList<SubscribtCatalogInfo>();
				JSONObject obj = jsonArray.getJSONObject(i);
				String title = obj.getString("title");
				String img = obj.getString("img");
				String titleKey = StringUtil.toKey(title);
				titles.add(new TitleInfo(titleKey, title, ""));
				JSONArray sub_list_array = obj.getJSONArray("sub_list");
				for (int j = 0; j < sub_list_array.length(); j++) {
					JSONObject subObj = sub_list_array.getJSONObject(j);
					String subtitle = subObj.getString("title");
					String subimg = subObj.getString("img");
					int order_num = subObj.getInt("order_num");
					String subType = subObj.getString("maintype");
					// maintype is mapped through SubscribeManager before it is stored.
					subType = SubscribeManager.getInstance().mapType(subType);
					String subtitleKey = StringUtil.toKey(subtitle);
					SubscribtCatalogInfo catalog = new SubscribtCatalogInfo(subtitle, subimg, subtitleKey, titleKey, order_num, subType, 0,
							1, j);
					subCatalogs.add(catalog);
					// The flat list skips entries equal, by SubscribtCatalogInfo.equals, to one
					// already added, while each group keeps all its own entries. j is stored as
					// the position within the group.
					if (!catalogData.contains(catalog))
						catalogData.add(catalog);
				}
				catalogs.put(titleKey, subCatalogs);
			}
			if (titles != null && titles.size() > 0) {
				SubCatagoryAndCatalogtInfo subCatorgAndCatalog = new SubCatagoryAndCatalogtInfo(titles, catalogs);
				// Written under the same keys CatalogLoadTask reads, so the next request can show
				// this result from the cache.
				DataStore.put(mContext, "data", "sub_catagory", subCatorgAndCatalog);
				DataStore.put(mContext, "data", "sub_catalog", catalogData);
				if (!cacheLoaded) {
					//如果是所有栏目，直接显示
					if (catalogType == 0) {
						sendSucessMsg(catalogData);
					} else {
						sendSucessMsg(subCatorgAndCatalog);
					}
				}
			} else {
				// An empty reply array ends here without touching the cache.
				sendEmptyErrorMsg();
			}
		}

	}
}
