/*
 * Downloads an article page and rewrites it through HtmlParser, which also collects the page's
 * stylesheet and image URLs. The result is cached under a file name derived from the URL, and then
 * the collected resources are fetched. ArticleCallback handles the page, starts an image download
 * only when images are wanted, and always starts a text download for the CSS. Each download
 * reports to an ArticleDownloadCallback that sets one of the loader's two flags. The
 * ArticleCallback itself is the listener of both download callbacks, so success reaches the caller
 * through it only after both flags are set.
 */
package com.oa.eastfirst.account.request;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.base.util.DataStore;
import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.util.HtmlParser;

import java.util.ArrayList;

public class ArticleLoader {

	public void loadArticle(Context context, String url, boolean needImages, ResultCallback listener) {
		// Resetting both flags before the request keeps a previous load's completion from counting
		// toward this one.
		imagesLoaded = false;
		cssLoaded = false;
		UrlRequest request = new UrlRequest(context, url);
		request.get(new ArticleCallback(context, url, needImages, listener));
	}
	
	class ArticleCallback extends MessageResponseHandler {

		String url;
		boolean needImages;
		public ArticleCallback(Context context, String url, boolean needImages,ResultCallback listener) {
			super(context, listener);
			this.url = url;
			this.needImages = needImages;
		}
		
		@Override
		public void onResponse(String html) {
			try{
				// An empty or failed response saves nothing, starts no downloads and reports -1.
				// An exception reports -2.
				if(!TextUtils.isEmpty(html)) {
					ArrayList<String> imageUrlList = new ArrayList<String>();
					ArrayList<String> cssUrlList = new ArrayList<String>();
					// The page is saved before any resource download starts, so the cached HTML
					// exists even if a later download fails.
					String fileName = DeviceInfo.urlToFileName(url);
					String articleHtml = HtmlParser.parse(mContext, html, cssUrlList, imageUrlList);
					DataStore.saveString(mContext, fileName, articleHtml);
					if(needImages) {
						// Task type 0 marks the image download; no wait dialog is passed.
						new ImageDownloader().downloadImages(mContext, imageUrlList, new ArticleDownloadCallback(mContext, 0, null, this));
						Log.e("tag", "imgdown======>");
					} else {
						// When images are skipped the image flag is set here, so the CSS download
						// finishing is enough to trigger success.
						imagesLoaded = true;
					}
					new TextDownloader().downloadTexts(mContext, cssUrlList, new ArticleDownloadCallback(mContext,1, null, this));
				} else {
					sendErrorMsg(-1);
				}
			}catch(Exception e) {
				e.printStackTrace();
				sendErrorMsg(-2);
			}
		}
		
	}
	
	// success is reported once both download tasks (0 and 1) have finished
	boolean imagesLoaded = false;
	/**
	 * These flags live on the loader, not on each request; each loadArticle resets them.
	 */
	boolean cssLoaded = false;
	
	class ArticleDownloadCallback extends DialogCallback {
		
		int taskType;
		ResponseCallback listener;
		
		public ArticleDownloadCallback(Context context, int taskType, Dialog waitDialog, ResponseCallback listener) {
			super(context, waitDialog);
			this.taskType = taskType;
			this.listener = listener;
		}
		
		@Override
		public boolean OnSucess() {
			Log.e("tag", taskType + "======>" + imagesLoaded + " " + cssLoaded);
			// Task 0 (images) sets imagesLoaded and task 1 (CSS) sets cssLoaded, and whichever finishes second
			// sends success. Other task types fall back to the default handling.
			if(taskType == 0) {
				imagesLoaded = true;
				if(imagesLoaded && cssLoaded) {
					listener.sendSucessMsg();
				}
				return true;
			} else if(taskType == 1){
				cssLoaded = true;
				if(imagesLoaded && cssLoaded) {
					listener.sendSucessMsg();
				}
			} else{
				return super.OnSucess();
			}
			return true;
		}

		@Override
		public boolean onNotWorkError() {
			// A network failure in either download is forwarded to the article callback before the
			// default handling runs.
			listener.onNoNetwork();
			return super.onNotWorkError();
		}
		
	}
}
