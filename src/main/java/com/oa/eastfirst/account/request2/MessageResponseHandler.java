/*
 * Routes both success and failure into onResponse, with failure passed as null, and turns each
 * send call into a Message for a ResponseMessageHandler. That handler calls the matching
 * ResultCallback method. The two-argument constructor prepares both the callback and the Handler.
 * The context-only constructor leaves both null, so it suits subclasses that only act inside
 * onResponse.
 */
package com.oa.eastfirst.account.request2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.account.request.callback.ResultCallback;

public abstract class MessageResponseHandler extends ResponseCallback{
	protected ResultCallback mResultCallback;
	protected Context mContext;
	protected Handler mHandler;
	/**
	 * Leaves mHandler and mResultCallback null. Only sendNoNetworkMsg checks for this, so
	 * subclasses built this way must not call the other send methods.
	 */
	public MessageResponseHandler(Context context) {
		mContext = context;
	}
	
	@SuppressLint("HandlerLeak")
	public MessageResponseHandler(Context context,ResultCallback resultCallback) {
		mContext = context;
		if (resultCallback == null) {
			// With no callback supplied, a BackgroundCallback is used so message dispatch always has a
			// target.
			mResultCallback = new BackgroundCallback(context, null);
		} else {
			mResultCallback = resultCallback;
		}
		// Handler's no-argument constructor binds to the current thread's Looper, so results are
		// delivered on the thread that built this object, and that thread must have a Looper.
		mHandler = new ResponseMessageHandler(this);
	}
	 
	@Override
	public void onSuccess(String responseBody) {
		onResponse(responseBody);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// The failure is reduced to null, so subclasses handle a failed request the same way as an
		// empty body.
		onResponse(null);
	}

	@Override
	public void onNoNetwork() {
		super.onNoNetwork();
		// When this object was built without a Handler, the no-network notice is dropped.
		sendNoNetworkMsg();
	}

	@Override
	public void sendSucessMsg() {
		// Each send method follows the same pattern: obtainMessage takes a pooled Message already
		// targeted at mHandler, the fields are filled, and the message is queued for
		// handleMessage.
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_SUCESS;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendSucessMsg(Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_SUCESS_WITHDATA;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendEmptyErrorMsg() {
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_ERROR;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendErrorMsg(int code) {
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_ERROR_WITHCODE;
		// arg1 carries the code; the subclasses here use -1 for an empty body and -2 for a parse
		// failure or retry failure.
		message.arg1 = code;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendErrorMsg(String msg) {
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_ERROR_WITHMSG;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendErrorMsg(int code, String msg) {
		Message message = mHandler.obtainMessage();
		message.what = RESPONSE_TYPE_ERROR_WITHCMSG;
		message.arg1 = code;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void sendNoNetworkMsg() {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = RESPONSE_TYPE_NONETWORK;
			mHandler.sendMessage(message);
		}

	}
}
