/*
 * Runs on a pool thread: it gets a key from getKey(true), reports -2 when that key is empty, and
 * otherwise re-posts the handler's request with the same handler. If the server answers 101 again,
 * the call limit in fetchKeyAndPost stops a further post.
 */
package com.oa.eastfirst.account.request2;

import android.text.TextUtils;

import com.oa.eastfirst.util.helper.KeyHelper;

class RetryRunnable implements Runnable{
	final JsonResponseHandler handler;
	RetryRunnable(JsonResponseHandler handler) {
		this.handler = handler;
	}
	@Override
	public void run() {
		String key = KeyHelper.getInstance().getKey(true);
		if (TextUtils.isEmpty(key)) {
			handler.sendErrorMsg(-2); 
		} else {
			handler.request.fetchKeyAndPost(key,handler);
		}
		
	}
}
