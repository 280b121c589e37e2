/*
 * Sends the sign-in request off the main thread with the account id and client type, parses the
 * JSON reply into SignInfo and merges it into the stored account. On any failure (no response,
 * empty body, unparsable reply or false status) it clears SignPanel.signing and shows a toast. On
 * success it sets signing, saves the account and sends signedWhat to the panel's handler.
 */
package com.oa.eastfirst.sign;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SignInThread extends Thread {
	final SignPanel outer;

	SignInThread(SignPanel signPanel) {
		super();
		outer = signPanel;
	}

	@Override
	public void run() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair valuePair = new BasicNameValuePair("accid",
				AccountManager.getInstance(outer.context).getAccid());
		pairs.add(valuePair);
		valuePair = new BasicNameValuePair("client", "android");
		pairs.add(valuePair);
		HttpClientHelper.HttpResponse httpResponse = HttpClientHelper
				.request(AppUrls.signUrl, pairs); 
		if (httpResponse == null) {
			outer.signing = false;
			AppUtils.showToast("网络连接失败");
			return;
		}
		String content = httpResponse.getContent();
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();
			SignInfo signInfo = null;
			try {
				signInfo = gson.fromJson(content, SignInfo.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// A JsonParseException leaves signInfo null and falls through to the second toast; a
			// parsed reply whose status is false gets the first toast instead.
			if (signInfo == null || !signInfo.isStatus()) {
				if (signInfo != null && !signInfo.isStatus()) {
					AppUtils.showToast("数据异常，签到失败！");
					outer.signing = false;
					return;
				}
				AppUtils.showToast("服务器异常");
				outer.signing = false;
				return;
			}
			signInfo.setToday_signed(true);
			AccountInfo accountInfo = AccountManager.getInstance(outer.context)
					.getAccountInfo();
			// With no stored SignInfo the reply is stored whole; otherwise only bonus, tomorrow,
			// status and the signed flag are copied, keeping the stored round and timestamp data.
			if (accountInfo.getSignInfo() == null) {
				accountInfo.setSignInfo(signInfo);
			} else {
				SignInfo originSignInfo = accountInfo.getSignInfo();
				originSignInfo.setBonus(signInfo.getBonus());
				originSignInfo.setTomorrow(signInfo.getTomorrow());
				originSignInfo.setStatus(signInfo.isStatus());
				originSignInfo.setToday_signed(true);
				// Advances the streak by one but never past round_num; e.g. with round_num 7,
				// last_sign_day 6 becomes 7, while 7 stays 7.
				if (originSignInfo.getLast_sign_day() < originSignInfo
						.getRound_num()) {
					originSignInfo.setLast_sign_day(originSignInfo
							.getLast_sign_day() + 1);
				}
			}

			outer.signing = true;
			AccountManager.getInstance(outer.context).saveAccount(outer.context,
					accountInfo, 0);
			outer.handler.sendEmptyMessage(outer.signedWhat);
		} else {
			outer.signing = false;
			AppUtils.showToast("网络连接失败");
			return;
		}
	}
}
