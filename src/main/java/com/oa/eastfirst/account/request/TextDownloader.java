/*
 * Downloads the text at each URL, one GET request per URL, and saves non-empty bodies under a file
 * name derived from the URL. A shared remaining counter is set before the requests start and drops
 * once per response, failure or no-network event. The handler that brings it to zero sends the
 * success message.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.util.AccountUtil;

import java.util.List;

/**
 * 文本下载器，用来下载文本数据并保存
 */
public class TextDownloader {
	int remaining = 0;
	public TextDownloader() {
	}

	public void downloadTexts(Context context, List<String> urls,
							   ResultCallback listener){
		// With an empty list no request starts and completion is never signalled.
		remaining = urls.size();
		for (int n = 0; n < urls.size(); n++) {
			String url = urls.get(n);
			UrlRequest request = new UrlRequest(context,url);
			request.get(new TextHandler(context, url, listener));
		}
	}

	class TextHandler extends MessageResponseHandler {
		String url;
		public TextHandler(Context context,String url,ResultCallback listener) {
			super(context, listener);
			this.url = url;
		}

		@Override
		public void onResponse(String response) {
			// The count drops before any checks and notifyIfDone sits in finally, so an empty body
			// or a save exception still counts as settled.
			remaining-- ;
			try{
				if(TextUtils.isEmpty(response)){
					return;
				}
				String path = AccountUtil.toFileName(url);
				DataStore.saveText(mContext, path, response);
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				notifyIfDone(this);
			}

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

	private void notifyIfDone(ResponseCallback listener){
		Log.e("downRes", "剩余=====>" + remaining);
		if(remaining == 0){
			listener.sendSucessMsg();
		}
	}
}
