/*
 * Wraps UrlRequest so the response handler can be attached after construction and the GET sent
 * later by start().
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;

import com.oa.eastfirst.account.request.callback.ResponseCallback;

/**
 * GET request of a news list: the handler is set first, start() sends it (with the app version
 * added, as UrlRequest does).
 */
public class NewsRequest extends UrlRequest {
	private ResponseCallback handler;

	public NewsRequest(Context context, String url) {
		super(context, url);
	}

	/**
	 * Must be called before start(). A later call has no effect on a request that was already
	 * sent.
	 */
	public void setHandler(ResponseCallback handler) {
		this.handler = handler;
	}

	public void start() {
		get(handler);
	}
}
