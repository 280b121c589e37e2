/*
 * Exchanges channel lists with the account service. fetchChannelInfo posts the account id, and
 * ChannelSyncCallBack stores the reply. uploadTitles turns each channel into a JSON object with
 * type, name, url and isup, then joins the objects into a JSON array string. That string is posted
 * as the info parameter together with the account request parameters. The static buffer and map
 * are reused across calls.
 */
package com.oa.eastfirst.util.helper;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 本地频道同步
 */
public class ChannelSyncUploader {
	static StringBuffer buffer = new StringBuffer();
	private static String titleNames;
	private static Map<String, String> params;
	private static RequestParams requestParams;
	
	public static void fetchChannelInfo(AccountManager am){
		String accid = am.getAccid();
		HttpUtils httputils = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("accid",accid);
		System.out.println("accid="+accid);
		httputils.send(HttpRequest.HttpMethod.POST, UcenterUrls.appInfoGet, params, new ChannelSyncCallBack());
	}
	public static void uploadTitles(List<TitleInfo> allTitles) {
		requestParams = new RequestParams();//设置请求参数
		AccountParams.addRequestParams(requestParams);
		List<String> list = new ArrayList<String>();
		buffer.delete(0, buffer.length());//清空上一次数据
		// Null or empty input returns after clearing the buffer, and nothing is sent.
		if (allTitles == null||allTitles.size()==0) {
			return;
		}
		String titleJson = null;
		for (int i = 0; i < allTitles.size(); i++) {
			if (params == null) {
				params=new HashMap<String, String>();
			}
			params.clear();
			params.put("type",allTitles.get(i).getType());
			params.put("name",allTitles.get(i).getName());
			params.put("url",allTitles.get(i).getUrl());
			params.put("isup", String.valueOf(allTitles.get(i).getSelected()));
			JSONObject json = new JSONObject(params);
			list.add(json.toString());
			buffer.append(allTitles.get(i).getName());
		}
		// Holds the channel names joined with no separator. The buffer is then cleared so it can
		// build the JSON.
		titleNames = buffer.toString();
		buffer.delete(0, buffer.length());
		// Builds the array by hand: the first object gets "[", the last gets "]", and the others
		// get a trailing comma. A single object gets both brackets. Example: two objects give
		// [a,b].
		for (int i = 0; i < list.size(); i++) {
			if (i == 0 && list.size() == 1) {
				buffer.append("[" + list.get(i) + "]");
			} else if (i == 0) {
				buffer.append("[" + list.get(i) + ",");
			} else if (i == list.size() - 1) {
				buffer.append(list.get(i) + "]");
			} else {
				buffer.append(list.get(i) + ",");
			}
		}
		titleJson = buffer.toString();
		Log.e("tag", "titleJson=" + titleJson);
		requestParams.addBodyParameter(new BasicNameValuePair("info", titleJson));
		//云同步
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, UcenterUrls.urlTitleUpload,
				requestParams, new ChannelUploadCallBack());
	}
	
	
}
