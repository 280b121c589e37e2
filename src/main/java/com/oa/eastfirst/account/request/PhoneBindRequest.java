/*
 * Binds a mobile number to an account and saves the returned set of linked logins as the current
 * account. bindPhone posts the account id, login name, user type, encoded password and SMS code.
 * PhoneBindHandler reads stat and msg, and on stat 0 builds one LoginInfo per entry of data, keyed
 * by usertype. It then reports success and saves the account.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindRequest
{

	public void bindPhone(final Context context,String accid, String username, int userType, String password, String code, ResultCallback callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("loginname", username));
		params.add(new BasicNameValuePair("usertype", "" + userType));
		// Only the encoded form is sent. The plain password is passed to the handler so it can be
		// stored with the type-1 login.
		params.add(new BasicNameValuePair("password", AccountUtil.encodePassword(password)));
		params.add(new BasicNameValuePair("code", code));
		String url = UcenterUrls.bindingMobile;
		System.out.println("loginurl=" + url);
		DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		request.post(new PhoneBindHandler(context, request, userType, password, callback));
	}
	
	class PhoneBindHandler extends JsonResponseHandler
	{
		int defaultUserType;
		String password;
		public PhoneBindHandler(Context mContext, DeviceParamRequest request, int defaultUserType ,String password, ResultCallback callback)
		{
			super(mContext, request, callback);
			this.defaultUserType = defaultUserType;
			this.password = password;
		}
		
		@Override
		public void onJsonObject(JSONObject json) throws JSONException
		{
			int stat = json.getInt("stat");
			String msg = json.getString("msg");
			// Ends up as the accid of the last data entry, which becomes the saved account's id.
			// It stays empty when data is empty.
			String accid = "";
			if(stat == 0)
			{
				Map<Integer, LoginInfo> accountMap = new HashMap<Integer, LoginInfo>();
				JSONArray array = json.getJSONArray("data");
				for(int i=0;i < array.length();i++)
				{
					JSONObject data = array.getJSONObject(i);
					accid = data.getString("accid");
					int usertype = data.getInt("usertype");
					String loginname = data.getString("loginname");
					String binddate = data.getString("binddate");
					String nickname = data.getString("nickname");
					int sex = data.getInt("sex");
					String email = data.getString("email");
					String figureurl = data.getString("figureurl");
							
					// msg is passed as the first constructor argument. Fields that are not in the
					// reply are filled with empty strings, false or null.
					LoginInfo info = new LoginInfo(msg, loginname, nickname, "", false, sex, email, figureurl, "", accid, usertype, null, binddate, "");
					// Entries of usertype 1 keep the plain password entered here, with
					// remember-password turned off.
					if(usertype == 1)
					{
						info.setPassword(password);
						info.setRemPwd(false);
					}
					// A repeated usertype in data overwrites the earlier entry.
					accountMap.put(usertype, info);
				}
				
				sendSucessMsg();
				
				// A current platform of 0 falls back to the user type the bind started with. For
				// example, with no current platform and userType 1, type 1 is saved.
				int type = AccountManager.getInstance(mContext).getCurrentPlatform();
				if(type == 0){
					type = defaultUserType;
				}
				AccountInfo accountInfo = new AccountInfo(accountMap,true,type);
				accountInfo.setAccid(accid);
				accountInfo.setNeedAutoLogin(true);
				accountInfo.setOnLine(true);
				
				AccountManager.getInstance(mContext).saveAccount(mContext, accountInfo, 8);
				
			}else
			{
				sendErrorMsg(stat, msg);
			}
		}
	}
}
