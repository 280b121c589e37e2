/*
 * Loads a news feed in two requests. The constructor prepares a refresh URL for page 1, load sends
 * it, and NewsListHandler parses the reply into the shared newsList. After the first page, the
 * handler builds a next URL starting at the last item's rowkey and calls load again; the second
 * reply sends the combined NewsInfo to the listener. The url, firstPage, newsList and newsInfo
 * fields carry state between the two requests, so buildUrl must run before each load.
 */
package com.oa.eastfirst.account.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.NewsRequest;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.NewsInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻加载器类,用来获取新闻数据
 */
public class TopNewsLoader {
	Context context;
	String url = "";
	boolean firstPage = true;
	ResultCallback listener;
	String type;
	boolean isRefresh;
	/**
	 * Items from both pages accumulate here; newsInfo's data is set to this same list after each
	 * parse.
	 */
	List<TopNewsInfo> newsList = new ArrayList<TopNewsInfo>();
	NewsInfo newsInfo;

	/**
	 * Builds the page-1 URL with an empty end key at once; nothing is sent until load is called.
	 */
	public TopNewsLoader(Context context,String type,boolean isRefresh,String key,
						 ResultCallback listener){
		this.context = context;
		this.listener = listener;
		this.type = type;
		this.isRefresh = isRefresh;
		newsInfo = new NewsInfo();
		buildUrl("refresh",type,"",1,0);
	}

	/**
	 * Sends whatever URL buildUrl last stored, with a fresh handler bound to the constructor's
	 * context and listener.
	 */
	public void load(){
		NewsRequest request = buildRequest(context, listener);
		request.start();
	}

	public NewsRequest buildRequest(Context context,ResultCallback listener){
		NewsRequest request = new NewsRequest(context, url);
		request.setHandler(new NewsListHandler(context,listener));
		return request;
	}

	/**
	 * Page 1 sends key as endkey with picnewsnum=1; any other page sends it as startkey with num.
	 * Both forms append the request key, IMEI, version, app type, app version, the encoded param
	 * and the page number.
	 */
	public void buildUrl(String methodType,String newsType, String key,int page,int num){
		boolean isFirstLoad = page == 1;
		if(isFirstLoad) {
			url = AppUrls.pjsonUrl + methodType + "?type=" + newsType
					+ "&endkey=" + key + "&picnewsnum=1&key="
					+ KeyHelper.getInstance().getKey() + "&ime="
					+ BaseApplication.imei + "&ver="
					+ DeviceInfo.getVersion(context) + "&apptypeid="
					+ AppUrls.appPrefix + "&appver="
					+ BaseApplication.appVer + "&param="
					+ encodeParams()+ "&page=" + page;
		} else {
			url = AppUrls.pjsonUrl + methodType + "?type=" + newsType
					+ "&startkey=" + key + "&num=" + num
					+ "&key=" + KeyHelper.getInstance().getKey() + "&ime="
					+ BaseApplication.imei + "&ver="
					+ DeviceInfo.getVersion(context) + "&apptypeid="
					+ AppUrls.appPrefix + "&appver="
					+ BaseApplication.appVer + "&param="
					+ encodeParams()+ "&page=" + page;
		}
	}

	/**
	 * Joins channel id, channel name, app_qid, "Android " plus the OS version, and the accid with
	 * tabs, then Base64-encodes the UTF-8 bytes without line breaks. When the account is offline
	 * accid stays null and is written as "null"; a missing app_qid appears the same way.
	 */
	@SuppressLint("NewApi")
	private String encodeParams() {
		AccountManager accountManager = null;
		if (accountManager == null) {
			accountManager = AccountManager.getInstance(AppUtils.getContext());
		}
		String accid = null;
		if (accountManager.isOnLine()) {
			accid = accountManager.getAccid();
		}
		String params = AppUrls.appChannelId + "\t" + AppUrls.channelName
				+ "\t"
				+ PrefUtils.getString(AppUtils.getContext(),
				"app_qid", null) + "\t" + "Android "
				+ DeviceInfo.getOsVersion() + "\t" + accid;
		String encodeParams = null;
		try {
			encodeParams = Base64.encodeToString(params.getBytes("utf-8"),
					Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeParams;
	}


	class NewsListHandler extends JsonObjectOrArrayHandler {
		public NewsListHandler(Context context, ResultCallback listener){
			super(context,listener);
		}
		@Override
		public void onJsonObject(JSONObject object){
			parseNews(object);
			// Only the first reply triggers another request; the flag is cleared before load so
			// the second reply takes the else branch.
			if(firstPage){
				firstPage = false;
				List<TopNewsInfo> newslist = newsInfo.getData();
				// An empty first page ("next" after the last row) is the end of the list: it is
				// reported as an empty result, not a failure. Otherwise the last item's rowkey is
				// the cursor for page 2.
				if (newslist != null && newslist.isEmpty()) {
					sendSucessMsg(newsInfo);
					return;
				}
				TopNewsInfo lastNews = newslist.get(newslist.size() - 1);
				String rowKey = lastNews.getRowkey();
				// 下一页请求的条数由已有条数算出
				int num = 41 - newslist.size();
				buildUrl("next", type, rowKey, 2, num);
				load();
			}else {
				Log.e("info", "下载成功==》" + newsInfo.getData().size());
				sendSucessMsg(newsInfo);
			}
		}

		/**
		 * Any exception is caught and printed, so the caller still proceeds; items added before
		 * the exception stay in newsList, but stat and data are not updated for that reply.
		 */
		public void parseNews(JSONObject result){
			try {
				// stat defaults to "0" when the reply has none.
				String stat = result.has("stat") ? result.getString("stat") : "0";
				if(result.has("data")) {
					JSONArray dataArr = result.getJSONArray("data");
					for (int i = 0; i < dataArr.length(); i++) {
						int hotNews = 0,isNxw = 0,isJian = 0,ispicnews = 0,miniimgsize = 0;
						int isvideo = 0;
						String topic = "",rowkey = "",typeString = "",url = "",source = "",date = "";
						List<Image> miniimgList = null;
						List<Image> lbimgList = null;
						JSONObject newsObject = dataArr.getJSONObject(i);
						if (newsObject.has("hotnews")) {
							hotNews = newsObject.getInt("hotnews");
						}
						if (newsObject.has("isnxw")) {
							isNxw = newsObject.getInt("isnxw");
						}
						if (newsObject.has("isJian")) {
							isJian = newsObject.getInt("isJian");
						}
						if (newsObject.has("isvideo")) {
							isvideo = newsObject.getInt("isvideo");
						}

						if (newsObject.has("topic")) {
							topic = newsObject.getString("topic");
						}
						if (newsObject.has("rowkey")) {
							rowkey = newsObject.getString("rowkey");
						}
						if (newsObject.has("miniimg_size")) {
							miniimgsize = newsObject.getInt("miniimg_size");
						}
						if (newsObject.has("source")) {
							source = newsObject.getString("source");
						}
						if (newsObject.has("date")) {
							date = newsObject.getString("date");
						}
						// A present but empty type becomes "unknow"; an absent type stays empty,
						// and neither case drops the item.
						if (newsObject.has("type")) {
							typeString = newsObject.getString("type");
							if (TextUtils.isEmpty(typeString)) {
								typeString = "unknow";
							}
						}
						if (newsObject.has("url")) {
							url = newsObject.getString("url");
						}
						if (newsObject.has("ispicnews")) {
							ispicnews = newsObject.getInt("ispicnews");
						}
						if (newsObject.has("miniimg")) {
							miniimgList = new ArrayList<Image>();
							JSONArray miniimgJsonArr = newsObject
									.getJSONArray("miniimg");

							for (int j = 0; j < miniimgJsonArr.length(); j++) {
								String src = "";
								int imgwidth = 0;
								int imgheight = 0;
								JSONObject imgObject = miniimgJsonArr
										.getJSONObject(j);
								if (imgObject.has("src")) {
									src = imgObject.getString("src");
								}
								if (imgObject.has("imgwidth")) {
									imgwidth = imgObject.getInt("imgwidth");
								}
								if (imgObject.has("imgheight")) {
									imgheight = imgObject
											.getInt("imgheight");
								}
								Image miniimg = new Image(
										imgwidth, imgheight, src);
								miniimgList.add(miniimg);
							}
						}
						if (newsObject.has("lbimg")) {
							lbimgList = new ArrayList<Image>();
							JSONArray lbimgJsonArr = newsObject
									.getJSONArray("lbimg");
							for (int j = 0; j < lbimgJsonArr.length(); j++) {
								String src = "";
								int imgwidth = 0;
								int imgheight = 0;
								JSONObject imgObject = lbimgJsonArr.getJSONObject(j);
								if (imgObject.has("src")) {
									src = imgObject.getString("src");
								}
								if (imgObject.has("imgwidth")) {
									imgwidth = imgObject.getInt("imgwidth");
								}
								if (imgObject.has("imgheight")) {
									imgheight = imgObject
											.getInt("imgheight");
								}
								Image lbimg = new Image(
										imgwidth, imgheight, src);
								lbimgList.add(lbimg);
							}
						}
						// Unlike NewsListFetcher, a missing type does not exclude an item; it is
						// kept whenever both image lists are non-empty.
						if (lbimgList != null && lbimgList.size() > 0
								&& miniimgList != null && miniimgList.size() > 0) {
							// This local newsInfo is the item and shadows the field only inside
							// this block; the setStat and setData calls below act on the field.
							TopNewsInfo newsInfo = new TopNewsInfo(
									date,ispicnews,lbimgList, miniimgList,
									miniimgsize, rowkey, source, "",
									topic, typeString,url,hotNews,isNxw,isJian,isvideo,
									"-1");
							newsList.add(newsInfo);
						} else {
							Log.e("tag", "数据错误==========>");
						}
					}
					// setData receives the accumulated list, so after page 2 the data holds both
					// pages' items.
					newsInfo.setStat(stat);
					newsInfo.setData(newsList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("json格式错误");
				System.out.println("result:" + result);
			}
		}
	}
}
