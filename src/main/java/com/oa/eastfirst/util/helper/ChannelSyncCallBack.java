/*
 * Stores the raw channel info reply in preferences under sync_channel_info. Failures are ignored,
 * which leaves any earlier stored value in place.
 */
package com.oa.eastfirst.util.helper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * 保存频道同步信息的回调
 *
 */
final class ChannelSyncCallBack extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseEntity) {
		PrefUtils.put(AppUtils.getContext(), "sync_channel_info",responseEntity.result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}

}
