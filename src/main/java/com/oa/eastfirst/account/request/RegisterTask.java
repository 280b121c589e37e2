/*
 * Sends a registration request with the account name, an encrypted password, the nickname, sex and
 * verification code. On a reply of stat 0 it records a new platform-1 login locally and reports
 * success. Any other stat is passed to the error callback.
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

public class RegisterTask {

	private Context context;

	public void register(Context context, String accountName,
			String smsType, String verifyCode, int sex, String nickname,
			String password, ResultCallback callback) {
		this.context = context;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountname", accountName));
		// Only the encrypted form goes out; the plain password is kept only by the handler.
		params.add(new BasicNameValuePair("password", AccountUtil.encryptPassword(password)));
		params.add(new BasicNameValuePair("nickname", nickname));
		// Sex is sent as its decimal string, e.g. 1 becomes "1".
		params.add(new BasicNameValuePair("sex", sex + ""));
		params.add(new BasicNameValuePair("code", verifyCode));

		String url = UcenterUrls.registerUrl;
		System.out.println("registerurl=" + url);

		DeviceParamRequest pr = new DeviceParamRequest(context, url, params);
		// The handler captures the submitted values because the success path builds the saved
		// login from them, not from the reply.
		pr.post(new RegisterResponseHandler(context, pr, accountName, nickname, password,
				sex, callback));
	}

	class RegisterResponseHandler extends JsonResponseHandler {
		String accountName;
		String nickname;
		String password;
		int sex;

		public RegisterResponseHandler(Context context, DeviceParamRequest pr,
				String accountName, String nickname, String password, int sex,
				ResultCallback callback) {
			super(context, pr, callback);
			this.accountName = accountName;
			this.password = password;
			this.nickname = nickname;
			this.sex = sex;
		}

		@Override
		public void onJsonObject(JSONObject jobj) throws JSONException {
			// stat 0 is the only success value; any other number is forwarded unchanged to
			// sendErrorMsg.
			int stat = jobj.getInt("stat");
			if (stat == 0) {
				LoginInfo loginInfo = new LoginInfo(accountName, "", nickname,
						"", sex, false);
				loginInfo.setPlatform(1);
				// Success is signalled before the login is saved, so the callback runs before
				// saveLoginInfo has been called.
				sendSucessMsg();
				// Saved with mode 1; ResetPasswordTask saves with 5.
				AccountManager.getInstance(mContext).saveLoginInfo(mContext,
						loginInfo, 1);
			} else {
				sendErrorMsg(stat);
			}
		}
	}

}
