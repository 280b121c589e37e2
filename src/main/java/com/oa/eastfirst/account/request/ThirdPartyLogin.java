/*
 * Binds a third-party account by posting its identity and profile fields with device parameters,
 * then rebuilds the stored account from the server's list of all bound logins. The callback turns
 * each entry of "data" into a LoginInfo marked as bound and keys it by user type. It wraps these
 * in an AccountInfo for the requesting platform and saves that through AccountManager with the
 * caller's operation code before reporting success. A non-zero stat is reported as an error with
 * the server message.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {

	public void thirdPartyLogin(final Context context, final String accid, String loginname, int usertype, String nickname, String figureurl,
			int sex, String email, String profile, final ResultCallback listener, final int operation) {
		final int platform;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("loginname", loginname));
		params.add(new BasicNameValuePair("usertype", usertype + ""));
		params.add(new BasicNameValuePair("nickname",nickname));
		params.add(new BasicNameValuePair("figureurl", figureurl));
		params.add(new BasicNameValuePair("sex",sex + ""));
	
		// The requesting user type becomes the platform recorded in the saved AccountInfo.
		platform = usertype;
		final String url = UcenterUrls.binding;
		System.out.println("loginurl=" + url);
		final DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		request.post(new ThirdPartyLoginCallback(context, request, platform,listener,operation));
	}
	
	class ThirdPartyLoginCallback extends JsonResponseHandler {

		int platform;
		int operation;

		public ThirdPartyLoginCallback(Context context, DeviceParamRequest request, int platform, ResultCallback listener, int operation) {
			super(context, request, listener);
			this.platform = platform;
			this.operation = operation;
		}
		
		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			int stat = result.getInt("stat");
			String msg = result.getString("msg");
			//同时刷新所有账号信息
			if(stat == 0) {
				String accid = "";
				Map<Integer, LoginInfo> loginMap = new HashMap<Integer, LoginInfo>();
				JSONArray jsonArray = result.getJSONArray("data");
				// Each entry overwrites accid, so the account id saved below comes from the last
				// entry; an empty array leaves it "".
				for(int i=0; i<jsonArray.length(); ++i) {
					JSONObject jResult = jsonArray.getJSONObject(i);
					accid = jResult.getString("accid");
					int usertype = jResult.getInt("usertype");
					String loginname = jResult.getString("loginname");
					String binddate = jResult.getString("binddate");
					String nickname = jResult.getString("nickname");
					int sex = jResult.getInt("sex");
					String email = jResult.getString("email");
					String figureurl = jResult.getString("figureurl");
			
					LoginInfo loginInfo = new LoginInfo(msg, loginname, nickname, "", 
							false, sex, email, figureurl, "", accid, usertype, null, binddate, "");
					// For user type 1, the password and remember-password flag are carried over
					// from the current login, but only when that current login is also on platform
					// 1.
					if(usertype == 1) {
						LoginInfo currentLoginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
						if(currentLoginInfo.getPlatform() == 1) {
							String password = currentLoginInfo.getPassword();
							boolean isRemPwd = currentLoginInfo.isRemPwd();
							loginInfo.setPassword(password);
							loginInfo.setRemPwd(isRemPwd);
						}
					}
					loginInfo.setBinding(true);
					// An entry with the same user type as an earlier one replaces it, so the map
					// holds one login per type.
					loginMap.put(usertype, loginInfo);
				}
				 int curPlatform = AccountManager.getInstance(mContext).getCurrentPlatform();
				 AccountInfo accountInfo = new AccountInfo(loginMap, true, platform);
				 // With operation 8, the current login is also put into the account and the
				 // current platform stays the active one. The current login is marked bound only
				 // when its platform equals the requesting one.
				 if(operation == 8) {
					 LoginInfo curLoginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
					 if(curPlatform == platform) {
						 curLoginInfo.setBinding(true);
					 }
					 accountInfo.putLoginInfo(curLoginInfo);
					 accountInfo.setCurPlatform(curPlatform);
				 }
				 accountInfo.setAccid(accid);
				 accountInfo.setNeedAutoLogin(true);
				 accountInfo.setOnLine(true);
				 AccountManager.getInstance(mContext).saveAccount(mContext, accountInfo, operation);
				sendSucessMsg();
			} else {
				sendErrorMsg(stat, msg);
			}
		}
		
	}
}
