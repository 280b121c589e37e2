/*
 * Keeps one cached ScreenAdInfo, loaded from DataStore under "data"/"ad", and refreshes it from
 * the start URL. A successful reply is stored with its download time and reloaded into the
 * singleton. When the reply has show_adv set, the page at its URL is then fetched and saved as
 * "screenad.html". The requesting flag blocks overlapping refreshes. It is cleared on a network
 * error, an empty or unparsable reply, a reply without an ad, or once the page response arrives.
 */
package com.oa.eastfirst.account.request;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.base.util.DataStore;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.domain.ScreenAdInfo;
import com.oa.eastfirst.util.PrefUtils;

import org.json.JSONObject;

public class ScreenAdManager {
	/**
	 * Created on first use with that call's context, which is kept for the life of the process.
	 */
	private static ScreenAdManager instance;
	private Context context;
	private ScreenAdInfo adInfo;
	private boolean requesting = false;

	private ScreenAdManager(Context context) {
		this.context = context;
		adInfo = (ScreenAdInfo) DataStore.get(context, "data", "ad");
	}

	public static ScreenAdManager getInstance(Context context) {
		if(instance == null) {
			instance = new ScreenAdManager(context);
		}
		return instance;
	}
	
	public boolean hasAdToShow() {
		return adInfo != null && adInfo.isShow_adv();
	}

	/**
	 * Returns at once while a refresh is still pending, so a second caller cannot start a parallel
	 * request.
	 */
	public void requestScreenAd() {
		if(requesting) {
			return;
		}
		requesting = true;
		UrlRequest ur = new UrlRequest(context, AppUrls.startUrl);
		ResultCallback callback = new ScreenAdErrorHandler(context, null);
		ScreenAdInfoHandler handler = new ScreenAdInfoHandler(context, callback);
		ur.get(handler);
	}

	/**
	 * Passing true asks for a request now (still subject to the requesting guard); false requests
	 * only when shouldRequestAd says the cache is missing or stale.
	 */
	public void refreshScreenAd(boolean request) {
		if(request) {
			requestScreenAd();
		} else if (shouldRequestAd()) {
			if(!requesting) {
				requestScreenAd();
			} 
		}
	}
	
	/**
	 * Returns true when nothing is stored, i.e. true means the reload found no ad info.
	 */
	public boolean reloadAdInfo() {
		adInfo = (ScreenAdInfo) DataStore.get(context, "data", "ad");
		Log.e("tag", "scadINfo==>"+adInfo);
		return adInfo == null;
	}

	/**
	 * A missing cache always triggers a request. A cached ad with show_adv false never does.
	 * Otherwise it waits 24 hours from download_time: downloaded at T, a check at T+23h returns
	 * false and one at T+25h returns true.
	 */
	private boolean shouldRequestAd() {
		if (adInfo == null) {
			if(reloadAdInfo()) {
				return true;
			}
		}
		long now = System.currentTimeMillis();
		long downloadTime = adInfo.getDownload_time();

		boolean shouldRequestAd = false;

		if (!adInfo.isShow_adv()) {
			shouldRequestAd = false;
		} else if (now < (downloadTime + 24 * 60 * 60 * 1000)) {
			// request again at most once a day
			shouldRequestAd = false;
		} else {
			shouldRequestAd = true;
		}
		return shouldRequestAd;
	}

	public void downloadAdHtml(String jumpUrl) {
		UrlRequest ur = new UrlRequest(context, jumpUrl);
		ur.get(new ScreenAdHtmlHandler(context));
	}

	class ScreenAdErrorHandler extends DialogCallback {

		public ScreenAdErrorHandler(Context context, Dialog loadingDialog) {
			super(context, loadingDialog);
		}

		@Override
		public boolean onNotWorkError() {
			// Clears the flag on a network failure so a later refresh can try again.
			requesting = false;
			return true;
		}
		
	}
	
	class ScreenAdInfoHandler extends MessageResponseHandler {
		public ScreenAdInfoHandler(Context context, ResultCallback callback) {
			super(context, callback);
		}

		@Override
		public void onResponse(String s) {
			try {
				Log.e("tag", s);
				if(TextUtils.isEmpty(s)) {
					requesting = false;
					return;
				}
				JSONObject jobj = new JSONObject(s);
				// Each getter throws if its key is missing; the catch below then clears the flag
				// and nothing is stored.
				long delay_day = jobj.getLong("delay_day");
				long interval = jobj.getLong("interval");
				boolean status = jobj.getBoolean("status");
				boolean show_adv = jobj.getBoolean("show_adv");
				String jump_url = jobj.getString("url");
				// Local receipt time, which shouldRequestAd uses as the start of the 24-hour wait.
				long downloadTime = System.currentTimeMillis();
				ScreenAdInfo adInfo = new ScreenAdInfo(status, delay_day,
						show_adv, interval, jump_url, downloadTime);
				DataStore.put(ScreenAdManager.this.context, "data", "ad",
						adInfo);
				PrefUtils.putLong(ScreenAdManager.this.context, "ad_show_interval", interval);
				ScreenAdManager manager = ScreenAdManager.getInstance(ScreenAdManager.this.context);
				// Pulls the newly stored info into the singleton's adInfo field; the local adInfo
				// here is a separate variable.
				manager.reloadAdInfo();
				if (show_adv) {
					manager.downloadAdHtml(jump_url);
				} else {
					// Without an ad there is no page to download, so the refresh ends here.
					requesting = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				requesting = false;
			}
		}
	}

	class ScreenAdHtmlHandler extends MessageResponseHandler {

		public ScreenAdHtmlHandler(Context context) {
			super(context);
		}

		@Override
		public void onResponse(String s) {
			// Cleared first, so the refresh ends even when the body is empty and nothing is saved.
			requesting = false;
			try {
				if(!TextUtils.isEmpty(s)) {
					DataStore.saveString(ScreenAdManager.this.context, "screenad.html", s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
