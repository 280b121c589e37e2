/*
 * Fetches the current account's bonus from the user-center server and writes it into the given
 * LoginInfo. syncBonus posts the account id, and BonusResponseHandler parses the JSON reply. On
 * stat 0 it updates and saves the login info, reports success, then triggers a message send; any
 * other stat is reported as an error.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.BackgroundCallback;
import com.oa.eastfirst.account.request2.DeviceParamRequest;
import com.oa.eastfirst.account.request2.JsonResponseHandler;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户积分同步器
 */
public class BonusSyncer {

	/**
	 * 同步当前用户积分
	 * @param context
	 * @param loginInfo 当前用户登录信息
	 * @param listener
	 */
	public void syncBonus(Context context, LoginInfo loginInfo, ResultCallback listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// loginInfo must not be null, and its account id is the only parameter sent.
		params.add(new BasicNameValuePair("accid", loginInfo.getAccid()));

		String url = UcenterUrls.bonusRead;
		DeviceParamRequest request = new DeviceParamRequest(context, url,
				params);
		request.post(new BonusResponseHandler(context, request, loginInfo, listener));
	}

	/**
	 * 同步当前用户积分
	 * @param context
	 * @param loginInfo 当前用户登录信息
	 */
	public void syncBonus(Context context, LoginInfo loginInfo) {
		// Same request with a null listener; on success the bonus is still stored.
		syncBonus(context, loginInfo, null);
	}
	/**
	 * 服务器返回处理
	 */
	class BonusResponseHandler extends JsonResponseHandler {

		LoginInfo loginInfo;

		public BonusResponseHandler(Context context,
				DeviceParamRequest request, LoginInfo loginInfo,
				ResultCallback listener) {
			super(context, request, listener);
			// The caller's LoginInfo object is updated in place, so the caller sees the new values
			// once the reply is handled.
			this.loginInfo = loginInfo;
		}

		@Override
		public void onJsonObject(JSONObject response) throws JSONException {
			int stat = response.getInt("stat");
			if (stat == 0) {// 0:正常
				// The JSON doubles are narrowed to float.
				loginInfo.setBonus((float) response.getDouble("bonus"));
				loginInfo.setYesterdaybonus((float) response.getDouble("yesterdaybonus"));
				// This is saved before sendSucessMsg, so a listener that reads the stored login
				// sees the new bonus.
				AccountManager.getInstance(AppUtils.getAppContext()).saveLoginInfo(AppUtils.getAppContext(),loginInfo, -1);
				sendSucessMsg();
				// 发送通知
				MessageManager.getInstance(mContext).send(mContext, new BackgroundCallback(mContext, null));
			} else {
				// Any non-zero stat is passed on as the error code.
				sendErrorMsg(stat);
			}
		}
	}
}
