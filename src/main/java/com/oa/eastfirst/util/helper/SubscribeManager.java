/*
 * Keeps subscription catalogs grouped by channel type, along with their subscribed flags.
 * setCatalogMap must run before loadCatalogs, which picks the list for a title's type and sets
 * each entry's subscribed and search flags from the selection. That list is kept in catalogs, and
 * the subscribe and mark methods flip flags on its first entry with a matching type. mapType turns
 * a channel name from the subscribe_channel string array into a type key, or into an empty string
 * when the name is unknown.
 */
package com.oa.eastfirst.util.helper;

import android.content.Context;
import android.util.Log;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeManager {
	private static SubscribeManager instance;

	private SubscribeManager() {
		initMapping();
	}

	public static SubscribeManager getInstance() {
		if (instance == null) {
			instance = new SubscribeManager();
		}
		return instance;
	}

	List<SubscribtCatalogInfo> catalogs;
	Map<String, List<SubscribtCatalogInfo>> catalogsByType;
	private String[] channelNames;
	Map<String, String> typeMapping;

	public void setCatalogMap(Map<String, List<SubscribtCatalogInfo>> catalogMap) {
		this.catalogsByType=catalogMap;
	}

	/**
	 * The string array must hold at least 16 names. Several names share one type key, and if two
	 * names are equal, the later put wins.
	 */
	private void initMapping() {
		channelNames = AppUtils.getContext().getResources()
				.getStringArray(R.array.subscribe_channel);
		typeMapping = new HashMap<String, String>();
		typeMapping.put(channelNames[0], "qiche");
		typeMapping.put(channelNames[1], "yule");
		typeMapping.put(channelNames[2], "caijing");
		typeMapping.put(channelNames[3], "youxi");
		typeMapping.put(channelNames[4], "lishi");
		typeMapping.put(channelNames[5], "lishi");
		typeMapping.put(channelNames[6], "junshi");
		typeMapping.put(channelNames[7], "zhengzhi");
		typeMapping.put(channelNames[8], "tiyu");
		typeMapping.put(channelNames[9], "keji");
		typeMapping.put(channelNames[10], "jiankang");
		typeMapping.put(channelNames[11], "xingzuo");
		typeMapping.put(channelNames[12], "shishang");
		typeMapping.put(channelNames[13], "jiaju");
		typeMapping.put(channelNames[14], "xingzuo");
		typeMapping.put(channelNames[15], "zhengzhi");
	}

	public String mapType(String name) {
		return typeMapping.containsKey(name) ? typeMapping.get(name)
				: "";
	}

	/**
	 * Throws if the map has no list for the title's type. It changes the shared catalog objects in
	 * place and returns that same list.
	 */
	public List<SubscribtCatalogInfo> loadCatalogs(Context context,TitleInfo info,ArrayList<TitleInfo> selectedTitles,ArrayList<TitleInfo> allTitles) {
		catalogs = catalogsByType.get(info.getType());
		for (int i = 0; i < catalogs.size(); i++) {
               SubscribtCatalogInfo temp = catalogs.get(i);
               // A selected entry copies the search flag of its matching selected title.
               if(selectedTitles.contains(temp)){
            	 int index= selectedTitles.indexOf(temp);
            	 temp.setSubscribt(1); 
            	 temp.setIsSearch(selectedTitles.get(index).getSearch());
               }else{
            	   temp.setSubscribt(0);
               }
               // This check comes after the selection check, so an entry also found in allTitles
               // always ends with search flag 0.
               if(allTitles.contains(temp)){
            	   temp.setIsSearch(0);
               }
		}
		return catalogs;
	}

	/**
	 * Returns at the first catalog with the type, so notifyChangedAsync runs only when no catalog
	 * matches.
	 */
	public void unsubscribe(Context context, String type) {
		// Before loadCatalogs has set catalogs, nothing happens, including no notification.
		if (catalogs != null) {
			for (int i = 0; i < catalogs.size(); i++) {
				SubscribtCatalogInfo temp = catalogs.get(i);
				if (temp.getType().equals(type)) {
					temp.setSubscribt(0);
					return;
				}
			}
			AccountManager manager = AccountManager.getInstance(context);
			manager.notifyChangedAsync(-13);
		}
	}

	/**
	 * Despite the parameter name, the argument is compared with catalog types, just as in
	 * markSubscribed. Only the first match is flagged.
	 */
	public void subscribe(Context context, String name) {
		Log.e("tag", "addCh==>" + name);
		if (catalogs != null) {
			for (int i = 0; i < catalogs.size(); i++) {
				SubscribtCatalogInfo temp = catalogs.get(i);
				Log.e("tag", "type==>" + temp.getType());
				if (temp.getType().equals(name)) {
					temp.setSubscribt(1);
					break;
				}
			}
		
		}
	}

	/**
	 * Flags only the first catalog with the type, and an unknown type changes nothing.
	 */
	public void markSubscribed(Context context, String type) {
		if (catalogs != null) {
			for (int i = 0; i < catalogs.size(); i++) {
				SubscribtCatalogInfo temp = catalogs.get(i);
				Log.e("tag", type + " " + temp.getType());
				if (temp.getType().equals(type)) {
					temp.setSubscribt(1);
					break;
				}
			}

		}
	}

	/**
	 * Unlike unsubscribe, this sends no change notification when no catalog matches.
	 */
	public void markUnsubscribed(Context context, String type) {
		if (catalogs != null) {
			for (int i = 0; i < catalogs.size(); i++) {
				SubscribtCatalogInfo temp = catalogs.get(i);
				Log.e("tag", type + " " + temp.getType());
				if (temp.getType().equals(type)) {
					temp.setSubscribt(0);
					break;
				}
			}

		}
	}
}
