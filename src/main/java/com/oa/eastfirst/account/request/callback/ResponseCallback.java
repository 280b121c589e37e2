/*
 * Turns android-async-http's byte-based success and failure callbacks into string-based hooks, and
 * declares the message-type codes and send methods that subclasses use to report each outcome. A
 * success body is decoded as UTF-8 and passed to onSuccess(String). A failure passes only the
 * Throwable and empty content to onFailure(Throwable, String).
 */
package com.oa.eastfirst.account.request.callback;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

/**
 * 描	述：服务器返回回调基类
 */
public abstract class ResponseCallback extends AsyncHttpResponseHandler {
	
	//请求成功 无返回值
	public final static int RESPONSE_TYPE_SUCESS = 0;
	//请求成功 有返回值
	public final static int RESPONSE_TYPE_SUCESS_WITHDATA = 1;
	//请求失败 无错误码 无错误信息
	public final static int RESPONSE_TYPE_ERROR = 2;
	//请求失败 数字类型的错误码
	public final static int RESPONSE_TYPE_ERROR_WITHCODE = 3;
	//请求失败 错误信息
	public final static int RESPONSE_TYPE_ERROR_WITHMSG = 4;
	//请求失败 数字类型的错误码和错误信息
	public final static int RESPONSE_TYPE_ERROR_WITHCMSG = 5;
	//请求失败 没网
	public final static int RESPONSE_TYPE_NONETWORK = 6;

	/**
	 * Entry point through which subclasses receive the response text, or null when there is none.
	 */
	public abstract void onResponse(String result);
	public abstract void onSuccess(String responseBody);
	public abstract void onFailure(Throwable error, String content);

	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch that passes
			// null is not expected to run.
			String result = new String(responseBody, "utf-8");
			onSuccess(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			onSuccess(null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The status code, headers and any error body are dropped, so subclasses see only the
		// Throwable, and content is always "".
		onFailure(error, "");
	}

	public abstract void sendSucessMsg();
	public abstract void sendSucessMsg(Object obj);
	public abstract void sendEmptyErrorMsg();
	public abstract void sendErrorMsg(int code);
	public abstract void sendErrorMsg(String msg);
	public abstract void sendErrorMsg(int code, String msg);
	public abstract void sendNoNetworkMsg();

	/** Called instead of sending when there is no network (android-async-http has no such hook). */
	public void onNoNetwork() {}
}
