/*
 * Sends a changed nickname and sex for an account id with device parameters. On a stat of 0 it
 * reports success and copies the same values into the current login, which is then saved through
 * AccountManager with operation 3. Any other stat is reported as an error carrying it.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdater {

	public void updateUserInfo(Context context, String accid, int sex, String nickname, final ResultCallback listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("sex", sex + ""));
		String url = UcenterUrls.modify;
		System.out.println("updateuserinfo_url=" + url);
		DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		request.post(new UserInfoUpdateCallback(context, request, accid, nickname, sex, listener));
	}

	class UserInfoUpdateCallback extends JsonResponseHandler {

		/**
		 * The submitted values are kept on the callback because the reply is checked only for
		 * stat; the local copy is updated from these values, not from the server.
		 */
		String accid;
		String nickname;
		int sex;
		public UserInfoUpdateCallback(Context context, DeviceParamRequest request, String accid, 
				String nickname, int sex, ResultCallback listener) {
			super(context, request, listener);
			this.accid = accid;
			this.nickname = nickname;
			this.sex = sex;
		}

		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			int stat = result.getInt("stat");
			if (stat == 0) {
				// The local update applies to the current login, whatever account id was sent.
				sendSucessMsg();
				LoginInfo loginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
				loginInfo.setNickname(nickname);
				loginInfo.setSex(sex);
				AccountManager.getInstance(mContext).saveLoginInfo(mContext,loginInfo, 3);
			} else {
				sendErrorMsg(stat);
			}
		}
	}
}
