/*
 * Logs in by posting the login name and AccountUtil-encoded password to UcenterUrls.otherUserLogin
 * through DeviceParamRequest, with LoginHandler parsing the reply. On stat 0 it builds a
 * usertype-keyed LoginInfo map from the data array and reports success to the callback. It then
 * stores a fresh AccountInfo through AccountManager.saveAccount with action 0 and starts a bonus
 * sync for the current login. Any other stat goes to sendErrorMsg with the server message.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AccountUtil;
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

public class LoginRequest
{

	public void login(final Context context, String username, String password,boolean ckpwd, final ResultCallback callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginname", username));
		params.add(new BasicNameValuePair("password", AccountUtil.encodePassword(password)));
		String loginurl = UcenterUrls.otherUserLogin;
		System.out.println("loginurl=" + loginurl);
		DeviceParamRequest request = new DeviceParamRequest(context, loginurl, params);
		// The password as passed in and the ckpwd flag travel to the handler, which stores them on
		// the usertype 1 entry only.
		request.post(new LoginHandler(context, request, callback, password, ckpwd));
	}
	
	class LoginHandler extends JsonResponseHandler
	{
		
		String password;
		boolean rememberPassword;
		
		public LoginHandler(Context mContext, DeviceParamRequest request, ResultCallback callback,String password,boolean rembpwd)
		{
			super(mContext, request, callback);
			this.password = password;
			this.rememberPassword = rembpwd;
		}
		
		@Override
		public void onJsonObject(JSONObject json) throws JSONException
		{
			Log.e("first", "login==>"+json);
			int stat = json.getInt("stat");
			String msg = json.getString("msg");
			String accid = "";
			if(stat == 0)
			{
				Map<Integer, LoginInfo> accountMap = new HashMap<Integer, LoginInfo>();
				JSONArray array = json.getJSONArray("data");
				int user_count = 0;
				for(int i=0;i < array.length();i++)
				{
					JSONObject data = array.getJSONObject(i);
					// accid is overwritten on every element, so the last element's accid is used
					// for the success message and the saved account.
					accid = data.getString("accid");
					int usertype = data.getInt("usertype");
					String loginname = data.getString("loginname");
					String binddate = data.getString("binddate");
					String nickname = data.getString("nickname");
					int sex = data.getInt("sex");
					String email = data.getString("email");
					String figureurl = data.getString("figureurl");
					// bonus, like every field read with getX here, must be present; a missing one
					// throws JSONException and aborts the whole parse.
					data.getInt("bonus");
					// logincnt is optional and defaults to 0.
					int logincnt = data.has("logincnt") ? data.getInt("logincnt") : 0;
				
					LoginInfo info = new LoginInfo(msg, loginname, nickname, "", false, sex, email, figureurl, "", accid, usertype, null, binddate, "");
					if(usertype == 1)
					{
						info.setPassword(password);
						info.setRemPwd(rememberPassword);
						// 只记录APP帐号的登录次数
						user_count = logincnt;
					}
					// Entries are keyed by usertype, so a repeated usertype replaces the earlier
					// one.
					accountMap.put(usertype, info);
				}
				
				// Both success messages are sent before the account is saved.
				sendSucessMsg();
				sendSucessMsg(accid);
				
				AccountInfo accountInfo = new AccountInfo(accountMap,true,1);
				accountInfo.setAccid(accid);
				accountInfo.setNeedAutoLogin(true);
				accountInfo.setOnLine(true);
				// user_count comes only from the usertype 1 entry: logincnt 1 uploads the accid,
				// while 2 or an absent count (0) does not.
				if(user_count == 1){
					new AccountUploader().uploadAccid(mContext, accid, null);
				}
				
				// A brand-new AccountInfo is saved, replacing every entry the previous account
				// held; the current login is then read back after saveAccount's pruning.
				AccountManager.getInstance(mContext)
				.saveAccount(mContext, accountInfo, 0);
				LoginInfo loginInfo = AccountManager.getInstance(mContext)
						.getCurrentLoginInfo(mContext);
				new BonusSyncer().syncBonus(AppUtils.getContext(),
						loginInfo);
			}else
			{
				Log.e("tag", "=========>"+stat);
				sendErrorMsg(stat, msg);
			}
		}
	}
}
