/*
 * Callback used by callJs's evaluateJavascript; onReceiveValue passes the script result to
 * handleResult, which discards it.
 */
package com.oa.eastfirst.util.helper;

import android.webkit.ValueCallback;

/**
 * evaluateJavascript 的结果回调
 */

class JsResultCallback implements ValueCallback<String> {

	final JavaScriptHelper	helper;

	JsResultCallback(JavaScriptHelper helper){
		this.helper = helper;
	}

	@Override
	public void onReceiveValue(String value) {
		handleResult(value);
	}

	public void handleResult(String value){

	}
}
