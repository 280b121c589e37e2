/*
 * Asks the user center whether a phone number is already registered by posting it as accountname
 * to UcenterUrls.checkUser. The handler maps stat 0 to UNREGISTER and stat 1 to REGISTERED, both
 * as success; any other stat is passed to sendErrorMsg as an error code.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterCheck
{
	public enum RegisterStatus{
		UNREGISTER,
		REGISTERED;
	}
	
	public void checkPhoneRegistered(Context context, String phone, ResultCallback callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountname", phone));
		String url = UcenterUrls.checkUser;
		System.out.println("verifyphoneisregister_url=" + url);
		DeviceParamRequest request = new DeviceParamRequest(context, url, params);
		request.post(new RegisterCheckHandler(context, request, callback));
	}
	
	class RegisterCheckHandler extends JsonResponseHandler
	{
		public RegisterCheckHandler(Context mContext, DeviceParamRequest request, ResultCallback callback)
		{
			super(mContext, request, callback);
		}
		
		@Override
		public void onJsonObject(JSONObject json) throws JSONException
		{
			int stat = json.getInt("stat");
			if(stat == 0)
			{ // 手机号未被注册
				// Both registration outcomes go through the success path; the caller tells them
				// apart by the enum value.
				sendSucessMsg(RegisterStatus.UNREGISTER);
			}else if(stat == 1){
				sendSucessMsg(RegisterStatus.REGISTERED);
			}else
			{
				// Only the stat code is forwarded here; the server's msg is not read.
				sendErrorMsg(stat);
			}
		}
	}
}
