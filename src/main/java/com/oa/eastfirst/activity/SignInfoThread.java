/*
 * Posts accid and the client type to the sign-in endpoint, parses the reply with Gson into a
 * SignInfo and merges it into the current account. It then saves the account and sends message 2
 * to the activity's uiHandler. Each failure path sets requestingSign to false and shows a toast;
 * success sets it to true.
 */
package com.oa.eastfirst.activity;

import android.os.Message;
import android.text.TextUtils;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求签到信息
 */
class SignInfoThread extends Thread {

	/** 签到后签到信息 */
	private SignInfo signInfo;

	final TaskCenterActivity activity;

	SignInfoThread(TaskCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<>();
		BasicNameValuePair accidPair = new BasicNameValuePair("accid", activity.accountId);
		BasicNameValuePair clientPair = new BasicNameValuePair("client", "android");
		params.add(accidPair);
		params.add(clientPair);
		HttpClientHelper.HttpResponse response = HttpClientHelper.request(AppUrls.signUrl, params);
		if (response == null) {
			activity.requestingSign = false;
			AppUtils.showToast("网络连接失败");
		} else {
			String result = response.getBody();
			if (!TextUtils.isEmpty(result)) {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				// Malformed JSON only logs the error, which leaves info null so the failure branch
				// below runs.
				SignInfo info = null;
				try {
					info = gson.fromJson(result, SignInfo.class);
				} catch (com.google.gson.JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (info != null) {
					info.setToday_signed(true);
					AccountInfo accountInfo = activity.accountManager.getAccountInfo();
					// With no stored sign info, the parsed object is attached as it is. Otherwise
					// the stored object is updated in place, and only when signMonthInfo is
					// loaded.
					if (accountInfo.getSignInfo() == null) {
						accountInfo.setSignInfo(info);
						signInfo = info;
					} else {
						// 用新的签到结果更新已有的签到信息
						if (activity.signMonthInfo != null) {
							signInfo = accountInfo.getSignInfo();
							// The streak is the month info's last sign day plus one, so 4 becomes
							// 5 after today's sign-in.
							signInfo.setLast_sign_day(activity.signMonthInfo.getLast_sign_day() + 1);
							signInfo.setBonus(info.getBonus());
							signInfo.setTomorrow(info.getTomorrow());
							signInfo.setStatus(info.isStatus());
							signInfo.setToday_signed(true);
						}
					}
					activity.requestingSign = true;
					activity.accountManager.saveAccount(activity, accountInfo, 0);
					Message msg = activity.uiHandler.obtainMessage();
					msg.what = 2;
					activity.uiHandler.sendMessage(msg);
				} else {
					activity.requestingSign = false;
					AppUtils.showToast("网络连接失败");
				}
			} else {
				activity.requestingSign = false;
				AppUtils.showToast("网络错误");
			}
		}
	}

}
