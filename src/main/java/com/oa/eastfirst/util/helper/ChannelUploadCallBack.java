/*
 * Handles the channel upload reply. A success is only logged and a failure is ignored, so the
 * result does not change any app state here.
 */
package com.oa.eastfirst.util.helper;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 频道上传回调
 *
 */
final class ChannelUploadCallBack extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseEntity) {
		String result = responseEntity.result;
		Log.e("tag","频道上传result="+result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}

}
