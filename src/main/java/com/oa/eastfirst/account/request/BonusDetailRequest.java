/*
 * Loads one page of bonus entries over a date window and turns them into BonusDetailInfo rows.
 * requestBonusDetail records the page and query type, builds the query and posts it.
 * BonusDetailHandler copies those two values when it is created and uses them to shape the reply.
 * Rows with a positive bonus are kept and signed by query type, and page 1 gets an extra empty row
 * at the front.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.BonusDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusDetailRequest {
	/**
	 * Each handler keeps the values of its own request, so a second request on this instance
	 * does not change what an earlier reply sees.
	 */
	int page;
	int queryType;

	public void requestBonusDetail(Context mContext, String accid, int querytype,int page,ResultCallback callback) {
		this.page = page;
		this.queryType=querytype;
		//获取当前日期
		String startdate;
		String enddate;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so adding 1 to the last day of a month rolls into the
		// next month. enddate is tomorrow and startdate is 100 days back, both as yyyyMMdd.
		calendar.set(Calendar.DAY_OF_MONTH, 
		calendar.get(Calendar.DAY_OF_MONTH) + 1);
		enddate=format.format(calendar.getTime());
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH)-100);
		startdate=format.format(start.getTime());
		Log.e("tag", "startdate==>"+startdate);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("querytype", ""+querytype));
		params.add(new BasicNameValuePair("startdate", startdate));
		params.add(new BasicNameValuePair("enddate", enddate));
		// The page size is fixed at 20, and page is sent as given.
		params.add(new BasicNameValuePair("pagesize", "20"));
		params.add(new BasicNameValuePair("page", page+""));
		String url = AppUrls.bonusDetailUrl;
		DeviceParamRequest request = new DeviceParamRequest(mContext, url, params);
		BonusDetailHandler handler = new BonusDetailHandler(mContext, request, callback);
		request.post(handler);
	}

	class BonusDetailHandler extends JsonResponseHandler {
		/**
		 * These initializers run inside the constructor call in requestBonusDetail, after page and
		 * queryType were assigned, which ties each handler to its own request's values.
		 */
		final int page = BonusDetailRequest.this.page;
		final int queryType = BonusDetailRequest.this.queryType;

		public BonusDetailHandler(Context ctx, DeviceParamRequest request, ResultCallback callback) {
			super(ctx, request, callback);
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			int stat = jsonObject.getInt("stat");
			List<BonusDetailInfo> detailList = new ArrayList<BonusDetailInfo>();
			if (stat == 0) {
				// Example: page 1 under query type 1 with rows of bonus 5, 0 and 2 yields three
				// items: the empty one, +5 and +2.
				if (page == 1) {
					BonusDetailInfo firstInfo = new BonusDetailInfo("", 0, 0, 0, "", "");
					detailList.add(firstInfo);
				}
				JSONArray data = jsonObject.getJSONArray("data");
				BonusDetailInfo detailInfo;
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					String mem = obj.getString("mem");
					long dt = obj.getLong("dt");
					int detailtype = obj.getInt("detailtype");
					int actiontype = obj.getInt("actiontype");
					int bonus = obj.getInt("bonus");
					String mem02 = obj.getString("mem02");					
					// Rows with zero or negative bonus are dropped. Query type 1 prefixes +, and
					// any other type prefixes -, so 5 shows as +5 or -5.
					if (bonus > 0) {
						String bonusText;
						if(queryType==1){
							bonusText = "+" + bonus;
						}else{
							bonusText = "-" + bonus;
						}
						detailInfo = new BonusDetailInfo(mem, dt, detailtype, actiontype, bonusText, mem02);
						detailList.add(detailInfo);
					}
				}
				Log.e("tag", "===>"+detailList.size());
				sendSucessMsg(detailList);
			} else if (stat == 2) {
				sendSucessMsg(detailList);
			} else {
				sendErrorMsg(jsonObject.getString("msg"));
			}
		}
	}
}
