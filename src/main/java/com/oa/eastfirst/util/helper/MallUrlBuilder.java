/*
 * Builds the signed points-mall URL and opens it in IntegralActivity. openMall stores the URL and
 * calls buildMallUrl, which appends account, points, device and signature parameters. It then
 * starts the activity with the resulting URL. When the network is unavailable, the timestamp
 * response is null or empty, JSON parsing fails, or the IMEI is empty, the URL is sent unchanged.
 * The context must be an Activity for the cast in openMall.
 */
package com.oa.eastfirst.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.IntegralActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责为积分商城组装各参数
 * 
 */
public class MallUrlBuilder {

	 private Context context;

	 private String url;

	 /**
	  * Keeps its previous value, 0 at first, when the response has no timestamp.
	  */
	 private long timestamp;

	 public MallUrlBuilder(Context context) {
		 this.context = context;
	 }
	 
	 public boolean openMall(String url) {
		 this.url = url;
		 buildMallUrl();
		 Activity activity = (Activity) context;
        Intent intent = new Intent(context, IntegralActivity.class);
        intent.putExtra("url", this.url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
       return false;
	 }

	 
	 private void buildMallUrl() {
		if (!AccountUtil.isNetworkAvailable(context)) {
			return;
		}

		// 先从服务器获取时间戳
		HttpClientHelper.HttpResponse response = HttpClientHelper.get(PointUrls.statTimestampUrl);
		if (response != null) {
			String json = response.getBody();
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					if (jsonobj.has("timestamp")) {
						timestamp = jsonobj.getLong("timestamp");
					}
					
					String info = PointUrls.activityUrl;
					
					AccountManager am = AccountManager.getInstance(context);
					String accid;
	                long bonus;
					// Logged-out users are signed as "not_login" with 0 points.
					if (am.isOnLine()) {
						accid = am.getAccid();
						bonus = am.getCurrentLoginInfo(context).getBonus();
					} else {
						accid = "not_login";
						bonus = 0;
					}
					
					String appkey = AppUrls.mallAppKey;
					String extend = BaseApplication.imei;
					if (!TextUtils.isEmpty(extend)) {
						// The IMEI is Base64-encoded without line breaks for the extends
						// parameter; an empty IMEI skips signing, so nothing is appended.
						extend = Base64.encodeToString(extend.getBytes(), Base64.NO_WRAP);
						String appSecret = AppUrls.mallAppSecret;
						// The sign input joins the values with no separators, e.g. key k, bonus 0,
						// secret s, timestamp 100, accid not_login gives "k0s100not_login";
						// changing the order changes the signature.
						String input = appkey + bonus + appSecret + timestamp + accid;
						String sign = AccountUtil.md5(input);
						// The activity URL gets "&uid=" and any other URL gets "?uid=".
						String uid = info.equals(url) ? "&uid=" : "?uid=";
						url = url + uid + accid + "&credits=" + bonus + "&appkey=" + appkey + "&extends=" + extend + "&sign=" + sign + "&timestamp=" + timestamp;
						Log.e("devlog", "mallUrl="+url);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	 
}
