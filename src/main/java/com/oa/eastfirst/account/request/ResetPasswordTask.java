/*
 * Sends a password reset for an account: the new password is encrypted for the request, and the
 * verification code is sent with it. On stat 0 it saves a platform-1 login holding the account
 * name and the plain new password, then reports success. Any other stat goes to the error
 * callback.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordTask {

	public void resetPassword(Context context, String accountName,
			String newPassword, String verifyCode, ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountname", accountName));
		// The same encryptPassword call RegisterTask uses; the handler keeps the unencrypted
		// value.
		params.add(new BasicNameValuePair("newpwd", AccountUtil.encryptPassword(newPassword)));
		params.add(new BasicNameValuePair("code", verifyCode));

		String url = UcenterUrls.resetPasswordUrl;
		System.out.println("resetpassword_url=" + url);

		DeviceParamRequest pr = new DeviceParamRequest(context, url, params);
		pr.post(new ResetPasswordResponseHandler(context, pr, accountName, newPassword, callback));

	}

	class ResetPasswordResponseHandler extends JsonResponseHandler {
		String accountName;
		String newPassword;

		public ResetPasswordResponseHandler(Context context,
				DeviceParamRequest pr, String accountName, String newPassword, ResultCallback callback) {
			super(context, pr, callback);
			this.accountName = accountName;
			this.newPassword = newPassword;
		}

		@Override
		public void onJsonObject(JSONObject jobj) throws JSONException {
			int stat = jobj.getInt("stat");
			if (stat == 0) {
				LoginInfo loginInfo = new LoginInfo();
				loginInfo.setAccount(accountName);
				// The plain new password goes into LoginInfo, where
				// AccountParams.buildEncodedParams later reads it and passes it through
				// DeviceInfo.encode.
				loginInfo.setPassword(newPassword);
				loginInfo.setPlatform(1);
				loginInfo.setRemPwd(false);
				// Here the login is saved before success is signalled, the reverse of
				// RegisterTask's order.
				AccountManager.getInstance(mContext).saveLoginInfo(mContext,
						loginInfo, 5);
				sendSucessMsg();
			} else {
				sendErrorMsg(stat);
			}
		}

	}
}
