/*
 * Runs on the thread that owns its Looper and maps each message type to the matching method of the
 * owner's ResultCallback. The error code is read from arg1, and data or error text from obj. Each
 * callback call is wrapped so that an exception is printed and does not reach the Looper. Types
 * not listed are ignored.
 */
package com.oa.eastfirst.account.request2;

import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_ERROR;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_ERROR_WITHCMSG;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_ERROR_WITHCODE;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_ERROR_WITHMSG;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_NONETWORK;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_SUCESS;
import static com.oa.eastfirst.account.request.callback.ResponseCallback.RESPONSE_TYPE_SUCESS_WITHDATA;

import android.os.Handler;
import android.os.Message;

class ResponseMessageHandler extends Handler{
	/**
	 * mResultCallback is read from the owner at dispatch time, not captured here.
	 */
	final MessageResponseHandler owner;
	ResponseMessageHandler(MessageResponseHandler handler) {
		owner = handler;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_TYPE_SUCESS:
			try {
				owner.mResultCallback.OnSucess();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_SUCESS_WITHDATA:
			try {
				Object data = msg.obj;
				owner.mResultCallback.OnSucess(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_ERROR:
			try {
				owner.mResultCallback.onError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_ERROR_WITHMSG:
			try {
				// If obj is not a String, the cast throws and the catch below absorbs it, so no
				// callback method runs.
				String result = (String) msg.obj;
				owner.mResultCallback.onError(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_ERROR_WITHCODE:
			try {
				// For responses built by the subclasses in this package, the code here is -1 or
				// -2.
				int errorCode = msg.arg1;
				// 抛错误信息 给调用方
				owner.mResultCallback.onError(errorCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_ERROR_WITHCMSG:
			try {
				int errorCode = msg.arg1;
				String result = (String) msg.obj;
				owner.mResultCallback.onError(errorCode, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESPONSE_TYPE_NONETWORK:
			try {
				owner.mResultCallback.onNotWorkError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
