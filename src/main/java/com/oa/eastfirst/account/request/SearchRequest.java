/*
 * Runs a news keyword search. It posts keywords, server paging tokens (stkey, lastcol,
 * splitwordsarr) and device, channel and login parameters to AppUrls.appSearchUrl. SearchHandler
 * turns the JSON reply into a NewsSearchInfo: the paging tokens to send on the next call, the
 * split words, and one NewsData per hit with its images and parsed keywords. An empty result is
 * reported as error code 6.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.ParamRequest;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest
{

	/**
	 * Set on every search call and read later by the handler, so one instance running overlapping
	 * searches parses all replies with the most recent keywords.
	 */
	private String keywords = "";

	public void search(final Context mContext, final String keywords, String stkey, String lastcol, String splitwordsarr, String lastidx, final ResultCallback callback)
	{
		this.keywords = keywords;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the request copy is lower-cased; the handler parses the keywords as the caller
		// typed them.
		params.add(new BasicNameValuePair("keywords", keywords.toLowerCase()));
		params.add(new BasicNameValuePair("stkey", stkey));
		params.add(new BasicNameValuePair("lastcol", lastcol));
		params.add(new BasicNameValuePair("splitwordsarr", splitwordsarr));
		addCommonParams(mContext, params);
		String url = AppUrls.appSearchUrl;
		ParamRequest request = new ParamRequest(mContext, url, params);
		request.post(new SearchHandler(mContext, callback));
	}

	private void addCommonParams(final Context mContext, List<NameValuePair> params)
	{
		String softtype = AppUrls.appChannelId;
		String softname = AppUrls.channelName;
		String os_type = "Android" + DeviceInfo.getOsVersion();
		String ime = DeviceInfo.getImei(mContext);
		String ver = DeviceInfo.getVersionName(mContext);
		// appqid is sent as null when the pref has never been written.
		String appqid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
		LoginInfo loginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
		params.add(new BasicNameValuePair("softtype", softtype));
		params.add(new BasicNameValuePair("softname", softname));
		params.add(new BasicNameValuePair("os_type", os_type));
		params.add(new BasicNameValuePair("ime", ime));
		params.add(new BasicNameValuePair("ver", ver));
		params.add(new BasicNameValuePair("appqid", appqid));
		// ttloginid is added only when AccountManager has a current login entry.
		if (loginInfo != null)
		{
			String accid = loginInfo.getAccid();
			params.add(new BasicNameValuePair("ttloginid", accid));
		}
	}

	class SearchHandler extends JsonObjectOrArrayHandler
	{

		public SearchHandler(final Context mContext, ResultCallback callback)
		{
			super(mContext, callback);
		}

		@Override
		public void onJsonObject(JSONObject json) throws JSONException
		{
			JSONArray datas = json.getJSONArray("data");
			// An empty data array is reported as error code 6 and nothing else is parsed.
			if(datas == null || datas.length() == 0)
			{
				sendErrorMsg(6);
				return;
			}
			// These tokens come back inside NewsSearchInfo so the caller can pass them to the next
			// search call.
			String splitwordsarr = json.getString("splitwordsarr");
			String stkey = json.getString("stkey");
			String lastcol = json.getString("lastcol");
			List<String> splitwords = new ArrayList<String>();
			JSONArray splitarray = json.getJSONArray("splitword");
			for(int k=0;k < splitarray.length();k++)
			{
				String word = splitarray.getString(k);
				splitwords.add(word);
			}
			List<NewsSearchInfo.NewsData> list = new ArrayList<NewsSearchInfo.NewsData>();
			for (int i = 0; i < datas.length(); i++)
			{
				JSONObject data = datas.getJSONObject(i);
				String url = data.getString("url");
				String title = data.getString("title");
				String ts = data.getString("ts");
				String source = data.getString("source");
				String date = data.getString("date");
				List<Image> images = new ArrayList<Image>();
				JSONArray imgarray = data.getJSONArray("imgstr");
				for (int j = 0; j < imgarray.length(); j++)
				{
					JSONObject imgjson = imgarray.getJSONObject(j);
					// idx and imgname are read only to require them; a missing one throws
					// JSONException and fails the whole reply.
					imgjson.getInt("idx");
					String src = imgjson.getString("src");
					imgjson.getString("imgname");
					int imgwidth = imgjson.getInt("imgwidth");
					int imgheight = imgjson.getInt("imgheight");
					images.add(new Image(imgwidth, imgheight, src));
				}
				// Every item carries the keywords parsed by StringUtil.parseKeywords from the
				// stored search keywords.
				list.add(new NewsSearchInfo.NewsData(url, title, ts, source, date, images, StringUtil.parseKeywords(keywords)));
			}
			sendSucessMsg(new NewsSearchInfo(splitwordsarr, stkey, lastcol, splitwords, list));
		}
	}
}
