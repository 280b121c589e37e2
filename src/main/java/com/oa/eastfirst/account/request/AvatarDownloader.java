/*
 * Fetches an avatar image with a GET request, writes the raw response bytes to local storage and
 * then reports success. Failures and a missing network are reported through the listener.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.util.AccountUtil;

import cz.msebera.android.httpclient.Header;

public class AvatarDownloader {

	
	public void download(Context context, String url, ResultCallback listener) {
		UrlRequest urlRequest = new UrlRequest(context, url);
		urlRequest.get(new AvatarDownloadCallback(context, url, listener));
		
	}
	
	
	class AvatarDownloadCallback extends MessageResponseHandler {

		String url;
		public AvatarDownloadCallback(Context context, String url, ResultCallback listener) {
			super(context, listener);
			this.url = url;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// The extension is whatever follows the last dot of the URL: ".../a/face.png" gives
			// "png" and a file name of toFileName(url) + ".png". A URL with no dot yields the
			// whole URL as the extension.
			String[] split = url.split("\\.");
			String pix = split[split.length - 1];
			Log.e("tag", "pix==>" + pix);
			String fileName = AccountUtil.toFileName(url) + "." + pix;
			DataStore.saveBytes(mContext, fileName, responseBody, true);
			sendSucessMsg();
		}

		/**
		 * The body is handled as bytes in onSuccess, so the string callback does nothing.
		 */
		@Override
		public void onResponse(String response) {
			
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			sendEmptyErrorMsg();
		}
		
		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			sendNoNetworkMsg();
		}
	}
}
