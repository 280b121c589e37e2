package com.oa.eastfirst.account.request.callback;

/**
 * Result sink of every request. ResponseMessageHandler calls one method per RESPONSE_TYPE_* code
 * (0..6) on the thread that built the handler. The return value tells whether the result was handled.
 */
public interface ResultCallback {

	/** 请求成功 无返回值 */
	boolean OnSucess();

	/** 请求成功 有返回值 */
	boolean OnSucess(Object data);

	/** 请求失败 无错误码 无错误信息 */
	boolean onError();

	/** 请求失败 数字类型的错误码 */
	boolean onError(int code);

	/** 请求失败 错误信息 */
	boolean onError(String msg);

	/** 请求失败 错误码和错误信息 */
	boolean onError(int code, String msg);

	/** 请求失败 没网 */
	boolean onNotWorkError();
}
