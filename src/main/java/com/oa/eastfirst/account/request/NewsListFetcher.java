/*
 * Posts a news type plus a tab-separated device and account descriptor to a URL the caller gives,
 * then turns the reply's data array into TopNewsInfo items. fetchNewsList builds the form and
 * addParams appends the descriptor. ListHandler then parses the reply and passes the list to
 * sendSucessMsg. Items lacking a type or either image list are logged and dropped rather than
 * failing the whole reply.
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

/**
 * 新闻列表获取类
 */
public class NewsListFetcher {
	/**
	 * The caller supplies the endpoint; the request carries two form fields, type and param.
	 */
	public void fetchNewsList(Context context,String newsType,String url,
							  ResultCallback listener) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("type", newsType));
		addParams(context, param);
		ParamRequest request = new ParamRequest(context, url, param);
		request.post(new ListHandler(context, listener));
	}

	/**
	 * Packs nine values into one param field, separated by tabs in this fixed order: channel name,
	 * channel id, IMEI, app_qid, app prefix, system version, OS type, login accid, app version.
	 */
	private void addParams(Context context,List<NameValuePair> param) {
		String channelName = AppUrls.channelName;
		String channelId = AppUrls.appChannelId;
		String ime = DeviceInfo.getImei(context);
		// app_qid defaults to null, which StringBuilder writes as the text "null".
		String appQid = PrefUtils.getString(AppUtils.getContext(),
				"app_qid", null);
		String appPrefix = AppUrls.appPrefix;
		String systemVer = DeviceInfo.getVersion(context);
		// No space separates the word Android from the OS version here.
		String os_type = "Android" + DeviceInfo.getOsVersion();
		AccountManager amgr = AccountManager.getInstance(context);
		LoginInfo loginInfo = amgr.getCurrentLoginInfo(context);
		// Without a current login the accid slot stays empty, leaving two adjacent tabs in the
		// descriptor.
		String ttloginid = "";
		if (loginInfo != null) {
			ttloginid = loginInfo.getAccid();
		}
		String appVer = AppVersionUtil.getAppVersion(context);

		StringBuilder builder = new StringBuilder();
		builder.append(channelName).append("\t").append(channelId).append("\t")
				.append(ime).append("\t").append(appQid).append("\t")
				.append(appPrefix).append("\t").append(systemVer).append("\t")
				.append(os_type).append("\t").append(ttloginid).append("\t")
				.append(appVer);
		param.add(new BasicNameValuePair("param", builder.toString()));
	}

    /**
     * Parses each element of data with has-checks, so absent keys fall back to zero, an empty
     * string or a placeholder instead of throwing.
     */
    class ListHandler extends JsonObjectOrArrayHandler {

        public ListHandler(Context context, ResultCallback listener) {
            super(context, listener);
        }

        @Override
        public void onJsonObject(JSONObject response) throws JSONException {
            Log.e("tag", "result===>" + response);
            // data itself is required: a reply without it throws JSONException out of onJsonObject
            // before any list is sent.
            JSONArray dataArr = response.getJSONArray("data");
			List<TopNewsInfo> newsList = new ArrayList<TopNewsInfo>();
            for (int i = 0; i < dataArr.length(); i++) {
				int hotNews = 0,isNxw = 0,isJian = 0,ispicnews = 0,miniimgsize = 0;
				int isvideo = 0;
				// Defaults are reset for every element, so no value carries over from the previous
				// item.
				String topic = "未知",rowkey = "",typeString = "",url = "",source = "未知",date = "未知";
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
				if (newsObject.has("type")) {
					typeString = newsObject.getString("type");
				}
				if (newsObject.has("url")) {
					url = newsObject.getString("url");
				}
				if (newsObject.has("ispicnews")) {
					ispicnews = newsObject.getInt("ispicnews");
				}
				// miniimg and lbimg stay null when absent; an image object with missing fields
				// becomes an Image of width and height 0 or with an empty src.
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
							imgheight = imgObject.getInt("imgheight");
						}
						Image miniimg = new Image(imgwidth, imgheight,
								src);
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
						JSONObject imgObject = lbimgJsonArr
								.getJSONObject(j);
						if (imgObject.has("src")) {
							src = imgObject.getString("src");
						}
						if (imgObject.has("imgwidth")) {
							imgwidth = imgObject.getInt("imgwidth");
						}
						if (imgObject.has("imgheight")) {
							imgheight = imgObject.getInt("imgheight");
						}
						Image lbimg = new Image(imgwidth, imgheight,
								src);
						lbimgList.add(lbimg);
					}
				}
				// Keeps an item only when type is non-empty and both image lists have at least one
				// entry; for example, an item with two miniimg entries but no lbimg is dropped.
				if (!TextUtils.isEmpty(typeString)
						&& lbimgList != null && lbimgList.size() > 0
						&& miniimgList != null && miniimgList.size() > 0) {
					TopNewsInfo newsInfo = new TopNewsInfo(date,
							ispicnews, lbimgList, miniimgList,
							miniimgsize, rowkey, source, "",
							topic, typeString,url,hotNews,
							isNxw, isJian, isvideo, "-1");
					newsList.add(newsInfo);
				} else {
					Log.e("tag", "数据错误==========>");
				}
			} //end for
			// The list is sent even when every item was dropped, in which case it is empty.
			sendSucessMsg(newsList);
        }
    }
}
