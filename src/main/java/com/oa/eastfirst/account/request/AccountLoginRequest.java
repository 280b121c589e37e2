/*
 * Fetches the accounts bound to an accid and turns the reply into LoginInfo entries keyed by user
 * type. requestLogin posts the accid through a DeviceParamRequest, and LoginResponseHandler parses
 * the JSON reply. With a real loginType, the handler saves the account as online with auto-login,
 * syncs bonus for the new current login and reports success with no payload. With -1 it only hands
 * the parsed map to the callback.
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

public class AccountLoginRequest {

	
	/**
	 * The accid sent here is only the query key. The handler later takes the accid stored in
	 * AccountManager for every LoginInfo it builds.
	 */
	public void requestLogin(Context mContext,String accid,int loginType,ResultCallback callback ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("accid", accid));  		
		String url =UcenterUrls.getAccountsByUid;
		System.out.println("loginurl="+url);
		DeviceParamRequest request = new DeviceParamRequest(mContext,url,params);
		LoginResponseHandler  handler = new LoginResponseHandler(mContext,request,callback,loginType);
		request.post(handler);
	}
	
	class LoginResponseHandler extends JsonResponseHandler{
		/**
		 * -1 means look up only: nothing is saved and the map goes to the callback.
		 */
		int loginType;
		public LoginResponseHandler(Context ctx,DeviceParamRequest request,ResultCallback callback,int loginType) {
			super(ctx,request,callback);
			this.loginType=loginType;
		}

		@Override
		public void onJsonObject(JSONObject jsonObject) throws JSONException {
			
			int stat = jsonObject.getInt("stat");
			if(stat==0){
			//登录成功
			String msg = jsonObject.getString("msg");		
			Map<Integer,LoginInfo> userinfomap = new HashMap<Integer,LoginInfo>();
			JSONArray js = jsonObject.getJSONArray("data");
			int usertype;
			String loginname;
			String binddate ;
			String nickname ;
			String figureurl ;
			String accid= AccountManager.getInstance(mContext).getAccid();
			for(int i=0;i<js.length();i++){
				JSONObject obj =js.getJSONObject(i);
				usertype =obj.getInt("usertype");
				loginname =obj.getString("loginname");
				binddate =obj.getString("binddate");
				nickname=obj.getString("nickname");
				figureurl =obj.getString("figureurl");
			LoginInfo loginInfo =new LoginInfo(msg, loginname,nickname , "", false, 0, "", figureurl, "", accid, usertype, null, binddate, "");
			// The map is keyed by usertype, so two reply entries with the same usertype leave only
			// the later one.
			userinfomap.put(usertype, loginInfo);
			}
			if(loginType!=-1){
			AccountInfo accountInfo = new AccountInfo(userinfomap, true, loginType);
			accountInfo.setAccid(accid);
			accountInfo.setNeedAutoLogin(true);
			accountInfo.setOnLine(true);
			AccountManager.getInstance(mContext).saveAccount(mContext,accountInfo,0);
			// This is read back after saveAccount, so the bonus sync uses the login info that
			// AccountManager now reports as current.
			LoginInfo info =AccountManager.getInstance(mContext).getCurrentLoginInfo(mContext);
			BonusSyncer bonusSyncer = new BonusSyncer();
			bonusSyncer.syncBonus(AppUtils.getContext(), info);
			sendSucessMsg();
			}else{
				sendSucessMsg(userinfomap);
			}
			
		}else if(stat==1){
			// stat 1 still counts as success, with an empty map. Any other non-zero stat goes to
			// sendErrorMsg with that code.
			sendSucessMsg(new HashMap<Integer,LoginInfo>());
		}else{
			sendErrorMsg(stat);
		}
		 
		}
	}
	
}
