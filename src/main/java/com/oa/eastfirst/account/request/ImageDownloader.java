/*
 * Downloads a list of images, one GET request per URL, and writes each body to storage under a
 * name derived from its URL plus ".jpg". The shared remaining counter is set to the list size
 * before any request starts. Each handler decrements it on success, failure or no network, and the
 * handler whose decrement reaches zero sends the success message.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.util.AccountUtil;

import java.util.List;

/**
 * 图片下载器类,用来下载图片并保存
 */
public class ImageDownloader {
	/**
	 * Outstanding request count, shared by every handler of the latest downloadImages call.
	 */
	int remaining = 0;
	public ImageDownloader() {
	}

	public void downloadImages(Context context, List<String> imgUrls,
							   ResultCallback listener){
		// An empty list starts no request, so no completion message is ever sent.
		remaining = imgUrls.size();
		Log.e("tag", "imgsize======>" + remaining);
		for (int n = 0; n < imgUrls.size(); n++) {
			String imgUrl = imgUrls.get(n);
			UrlRequest request = new UrlRequest(context,imgUrl);
			request.get(new ImageHandler(context, imgUrl, listener));
		}
	}

	class ImageHandler extends MessageResponseHandler {
		String url;
		public ImageHandler(Context context,String url,ResultCallback listener) {
			super(context, listener);
			this.url = url;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			super.onSuccess(statusCode, headers, binaryData);
			remaining-- ;
			String path = AccountUtil.toFileName(url);
			path = path + ".jpg";
			DataStore.saveBytes(mContext, path, binaryData);
			notifyIfDone(this);
		}

		@Override
		public void onResponse(String response) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			remaining-- ;
			notifyIfDone(this);
		}

		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			remaining -- ;
			notifyIfDone(this);
		}
	}

	/**
	 * A failed download still counts toward completion, so success is reported once every URL has
	 * settled, whatever the outcome.
	 */
	private void notifyIfDone(ResponseCallback listener){
		Log.e("downRes", "剩余img=====>" + remaining);
		if(remaining == 0){
			listener.sendSucessMsg();
		}
	}
}
