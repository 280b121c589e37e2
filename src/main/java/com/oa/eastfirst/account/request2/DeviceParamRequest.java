/*
 * Builds a POST request from the caller's parameters plus an access key and device and app
 * identifiers, and allows one re-post with a replacement key. The key pair is kept in a field so
 * that updateKey can remove exactly that pair and append a new one. fetchKeyAndPost counts its
 * calls, and only the first call on an instance actually posts.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResponseCallback;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.KeyHelper;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceParamRequest extends ParamRequest{
	/**
	 * Counts calls to fetchKeyAndPost on this instance and is never reset, so each request gets at
	 * most one re-post.
	 */
	private int callCount = 0;
	private String appKey=KeyHelper.getInstance().getKey();
	private NameValuePair keyParam = new BasicNameValuePair("key", appKey);
	public DeviceParamRequest(Context context, String url, List<NameValuePair> otherParams) {
		super(context, url, otherParams);
		this.params.add(keyParam);
		this.params.add(new BasicNameValuePair("Uid", DeviceInfo.getUid(context)));
		this.params.add(new BasicNameValuePair("AndroidId", DeviceInfo.getAndroidId(context)));
		// The preference default is null, so the Appqid pair can carry a null value.
		this.params.add(new BasicNameValuePair("Appqid", PrefUtils.getString(AppUtils.getAppContext(),
                "app_qid", null)));
        this.params.add(new BasicNameValuePair("Softname", AppUrls.channelName));
        this.params.add(new BasicNameValuePair("SoftID", AppUrls.appChannelId));
        this.params.add(new BasicNameValuePair("SoftVer", DeviceInfo.getSoftVersion(context)));
        this.params.add(new BasicNameValuePair("os", "Android"));
        this.params.add(new BasicNameValuePair("os_version", DeviceInfo.getOsVersion()));
        // The device model is URL-encoded here, using the single-argument URLEncoder.encode, which
        // relies on the platform default charset.
        this.params.add(new BasicNameValuePair("Device", URLEncoder.encode(NetworkUtil.getDeviceModel())));
	}

	public void fetchKeyAndPost(String key,
			ResponseCallback responseCallback) {
		callCount++;
		// 使用计数器限制该方法的调用次数,超过一次直接返回空结果
		if (callCount > 1) {
			// Example: the first call sets callCount to 1 and posts; a second call sets it to 2
			// and lands here, and a JsonResponseHandler turns that null into error -1.
			responseCallback.onResponse(null);
		} else {
			updateKey(key);
			post(responseCallback);
		}
	}

	private void updateKey(String key) {
		appKey=key;
		// Removes the stored pair by equality, so the old key pair is dropped before the new one
		// is appended at the end of the list.
		params.remove(keyParam);
		keyParam = new BasicNameValuePair("key", key);
		params.add(keyParam);
	}
	
}
