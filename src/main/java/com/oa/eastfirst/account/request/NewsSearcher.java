/*
 * Runs a two-page keyword search. search posts the keyword, the cursor fields and the common
 * device parameters, and SearchHandler parses each reply into shared state. After the first page
 * parses, the handler calls search again with the cursor that page returned. The second reply ends
 * the chain by sending searchInfo. firstPage, newsList and searchInfo live on the searcher and
 * carry over between the two pages.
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

/**
 * 新闻搜索类，用来抓取新闻记录
 */
public class NewsSearcher {
	/**
	 * Keyword of the latest search call, reused for the follow-up page and passed through
	 * StringUtil.formatKeyword into each result.
	 */
	private String keyword = "";
	NewsSearchInfo searchInfo;
	boolean firstPage = true;
	/**
	 * Results from every parsed page are appended here and are not cleared by this class, so page
	 * two's items follow page one's in the sent list.
	 */
	List<NewsSearchInfo.NewsData> newsList = new ArrayList<NewsSearchInfo.NewsData>();

	public void search(Context context,String keyword,String stKey,
					   String lastCol,String splitWordsArr,String logid,ResultCallback listener){
		this.keyword = keyword;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the sent keyword is lowercased; the stored keyword keeps its case.
		params.add(new BasicNameValuePair("keywords", keyword.toLowerCase()));
		params.add(new BasicNameValuePair("stkey", stKey));
		params.add(new BasicNameValuePair("lastcol", lastCol));
		params.add(new BasicNameValuePair("splitwordsarr", splitWordsArr));
		addCommonParams(context,params);
		String url = AppUrls.appSearchUrl;
		ParamRequest request = new ParamRequest(context,url,params);
		request.post(new SearchHandler(context, listener));
	}

	/**
	 * Adds softtype, softname, os_type, ime, ver and appqid on every call; ttloginid is added only
	 * when someone is logged in, so anonymous requests carry six common fields.
	 */
	private void addCommonParams(Context context,List<NameValuePair> params) {
		String softtype = AppUrls.appChannelId;
		String softName = AppUrls.channelName;
		String os_type = "Android" + DeviceInfo.getOsVersion();
		String ime = DeviceInfo.getImei(context);
		String ver = DeviceInfo.getVersion(context);
		String appqid = PrefUtils.getString(AppUtils.getContext(),
				"app_qid", null);
		AccountManager amgr = AccountManager.getInstance(context);
		LoginInfo loginInfo = amgr.getCurrentLoginInfo(context);
		String ttloginid = "";
		params.add(new BasicNameValuePair("softtype", softtype));
		params.add(new BasicNameValuePair("softname", softName));
		params.add(new BasicNameValuePair("os_type", os_type));
		params.add(new BasicNameValuePair("ime", ime));
		params.add(new BasicNameValuePair("ver", ver));
		params.add(new BasicNameValuePair("appqid", appqid));
		if (loginInfo != null) {
			ttloginid = loginInfo.getAccid();
			params.add(new BasicNameValuePair("ttloginid", ttloginid));
		}
	}

	class SearchHandler extends JsonObjectOrArrayHandler {
		public SearchHandler(Context context, ResultCallback listener){
			super(context,listener);
		}
		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			// An empty first page ends the search with error 6 alone; an empty second page reports
			// the first page's results.
			if(!parseResults(jsonObject) && firstPage){
				sendErrorMsg(6);
				return;
			}
			if(firstPage){
				firstPage = false;
				// The follow-up reuses the first page's stkey, lastcol and splitwordsarr as the
				// cursor, passes an empty logid and goes to the same listener; its reply reaches a
				// new SearchHandler while firstPage is now false.
				search(mContext, keyword,
						searchInfo.getStkey(),
						searchInfo.getLastcol(),
						searchInfo.getSplitwordsarr(),
						"",mResultCallback);
			}else {
				sendSucessMsg(searchInfo);
			}
		}

		private boolean parseResults(JSONObject jsonObject) throws JSONException {
			// A missing "data" key throws JSONException here. An empty array returns false without
			// touching searchInfo.
			JSONArray resultsArray = jsonObject.getJSONArray("data");
			if(resultsArray == null || resultsArray.length() == 0){
				return false;
			}
			// Unlike the news list parsers, every field here is read with strict getters, so any
			// missing key throws JSONException and aborts the page.
			String splitwordsarr = jsonObject.getString("splitwordsarr");
			String stkey = jsonObject.getString("stkey");
			String lastcol = jsonObject.getString("lastcol");
			List<String> splitwordList = new ArrayList<String>();
			JSONArray splitWordJSONArray = jsonObject.getJSONArray("splitword");
			for (int i = 0; i < splitWordJSONArray.length(); i++) {
				String splitWord  = splitWordJSONArray.getString(i);
				splitwordList.add(splitWord);
			}

			for (int i = 0; i < resultsArray.length(); i++) {
				String rurl = "", rstitle = "", rts = "", rsource = "", rpagetime = "";
				JSONObject item = resultsArray.getJSONObject(i);
				rurl = item.getString("url");
				rstitle = item.getString("title");
				rts = item.getString("ts");
				rsource = item.getString("source");
				rpagetime = item.getString("date");
				List<Image> rimgs = new ArrayList<Image>();
				JSONArray rimgsJsonArray = item.getJSONArray("imgstr");
				for (int j = 0; j < rimgsJsonArray.length(); j++) {
					JSONObject imgObject = rimgsJsonArray.getJSONObject(j);
					// Each image object must carry idx, src, imgname, imgwidth and imgheight for
					// the getters to succeed; only width, height and src go into the Image.
					int idx = imgObject.getInt("idx");
					String url = imgObject.getString("src");
					String imgname = imgObject.getString("imgname");
					int imgwidth = imgObject.getInt("imgwidth");
					int imgheight = imgObject.getInt("imgheight");
					Image rimg = new Image(imgwidth,imgheight,url);
					rimgs.add(rimg);
				}
				NewsSearchInfo.NewsData pr = new NewsSearchInfo.NewsData(
						rurl, rstitle, rts, rsource, rpagetime, rimgs,
						StringUtil.formatKeyword(keyword));
				newsList.add(pr);
			}
			// searchInfo keeps the cursor of the last page fetched, with the whole list.
			searchInfo = new NewsSearchInfo(splitwordsarr,stkey,lastcol,
					splitwordList,newsList);
			return true;
		}
	}
}
