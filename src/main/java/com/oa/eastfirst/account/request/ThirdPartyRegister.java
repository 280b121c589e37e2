/*
 * Registers or logs in through a third-party account by posting its profile fields with device
 * parameters. Every login returned in "data" is stored in a fresh AccountInfo for the requesting
 * user type and saved with operation 0. After saving, it reports success with the server's
 * isregister flag and starts a bonus sync for the login that is now current. Any non-zero stat is
 * reported as an error with the server message.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyRegister {

	public void thirdPartyRegister(Context context, final String loginName, int usertype, String nickname, String figureurl,
			int sex, String email, String profile, ResultCallback listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("loginname", loginName));
		params.add(new BasicNameValuePair("usertype", usertype + ""));
		params.add(new BasicNameValuePair("nickname",nickname));
		params.add(new BasicNameValuePair("figureurl", figureurl));
		params.add(new BasicNameValuePair("sex",sex + ""));
	
		final String loginurl = UcenterUrls.otherLogin;
		System.out.println("loginurl=" + loginurl);
		final DeviceParamRequest request = new DeviceParamRequest(context, loginurl, params);
		request.post(new ThirdPartyRegisterCallback(context, request , listener,usertype));
	}
	
	class ThirdPartyRegisterCallback extends JsonResponseHandler {

		/**
		 * The user type the request was made with; it becomes the platform of the saved account.
		 */
		int userType;
		
		public ThirdPartyRegisterCallback(Context context, DeviceParamRequest request, ResultCallback listener,int usertype) {
			super(context, request, listener);
			this.userType = usertype;
		}
		
		@Override
		public void onJsonObject(JSONObject result) throws JSONException {
			int stat = result.getInt("stat");
			String msg = result.getString("msg");
			String accid = "";
			//同时刷新所有账号信息
			int isregister = result.getInt("isregister");
			if(stat == 0 ) {
				Map<Integer, LoginInfo> loginMap = new HashMap<Integer, LoginInfo>();
				JSONArray jsonArray = result.getJSONArray("data");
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
					// Logins are keyed by user type, so a repeated type keeps the last entry;
					// accid likewise ends up as the last entry's id.
					loginMap.put(usertype, loginInfo);
				}
				 AccountInfo accountInfo = new AccountInfo(loginMap, true, userType);
				 accountInfo.setAccid(accid);
				 accountInfo.setNeedAutoLogin(true);
				 accountInfo.setOnLine(true);
				 AccountManager.getInstance(mContext).saveAccount(mContext, accountInfo, 0);
				 
				 // The current login is read after saveAccount so the bonus sync works on the
				 // account just stored.
				 LoginInfo curLoginInfo = AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
				 
				 sendSucessMsg(isregister);
				 // The bonus sync starts after the success message and uses the application
				 // context rather than mContext.
				 new BonusSyncer().syncBonus(AppUtils.getContext(), curLoginInfo);
			} else {
				sendErrorMsg(stat, msg);
			}
		}
	}
}
