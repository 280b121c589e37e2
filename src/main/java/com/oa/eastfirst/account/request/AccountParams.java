/*
 * Builds the shared set of device, app and account fields that outgoing requests carry, in four
 * forms: a name-value list, body parameters on an xUtils RequestParams, a tab-separated line, and
 * a Base64-encoded JSON object appended to a URL. Each builder first asks the AccountManager
 * singleton whether a user is online. Only then does it read the account id and other login data,
 * so an offline call sends null or default values in their place. The static fields are scratch
 * state that every builder overwrites before use, so nothing carries meaning from one call to the
 * next.
 */
package com.oa.eastfirst.account.request;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.KeyHelper;
import com.common.base.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountParams {
	/**
	 * Reassigned at the start of each builder; any value here is just what the last call left
	 * behind.
	 */
	private static AccountManager accountManager;
	private static LoginInfo loginInfo;
	private static String accid;
	/**
	 * These strings are sent as the "login" field by buildEncodedParams: "1" when online, "0"
	 * otherwise.
	 */
	private static String loggedInFlag = "1";
	private static String loggedOutFlag = "0";

	/**
	 * Appends the capitalized device keys to the caller's list, the same keys buildEncodedParams
	 * puts into its JSON; Appqid is null when the "app_qid" preference was never stored.
	 */
	public static void addDeviceParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("Uid", BaseApplication.imei));
		params.add(new BasicNameValuePair("AndroidId", DeviceInfo
				.getAndroidId(AppUtils.getContext())));
		params.add(new BasicNameValuePair("Appqid", PrefUtils.getString(
				AppUtils.getContext(), "app_qid", null)));
		params.add(new BasicNameValuePair("Softname", AppUrls.channelName));
		params.add(new BasicNameValuePair("SoftID", AppUrls.appChannelId));
		params.add(new BasicNameValuePair("SoftVer", DeviceInfo
				.getAppVersion(AppUtils.getContext())));
		params.add(new BasicNameValuePair("os", "Android"));
		params.add(new BasicNameValuePair("os_version", DeviceInfo
				.getOsVersion()));
		// The device name is URL-encoded here, so it is already escaped before any later encoding
		// the request applies.
		params.add(new BasicNameValuePair("Device", URLEncoder
				.encode(NetworkUtil.getDeviceName())));
	}

	public static void addAppParams(List<NameValuePair> params) {
		accountManager = AccountManager.getInstance(AppUtils.getContext());
		loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
		// Cleared before the online check so an offline call sends ttaccid as null rather than a
		// previous user's id.
		accid = null;
		if (accountManager.isOnLine()) {
			accid = loginInfo.getAccid();
		}
		params.add(new BasicNameValuePair("ime", BaseApplication.imei));
		params.add(new BasicNameValuePair("appqid", PrefUtils.getString(
				AppUtils.getContext(), "app_qid", null)));
		params.add(new BasicNameValuePair("apptypeid", AppUrls.appPrefix));
		params.add(new BasicNameValuePair("ver", DeviceInfo
				.getAppVersion(AppUtils.getContext())));
		// Unlike addDeviceParams, the OS name and version go into one value: a version of "9"
		// gives "Android 9".
		params.add(new BasicNameValuePair("os", "Android " + DeviceInfo.getOsVersion()));
		params.add(new BasicNameValuePair("ttaccid", accid));
	}

	/**
	 * Sends the same five lowercase fields as addAppParams, but as body parameters, and takes the
	 * account id from AccountManager.getAccid() instead of from the login info.
	 */
	public static void addRequestParams(RequestParams params) {
		accid = null;
		accountManager = AccountManager.getInstance(AppUtils.getContext());
		if (accountManager.isOnLine()) {
			accid = accountManager.getAccid();
		}
		String appqid = PrefUtils.getString(AppUtils.getContext(), "app_qid",
				null);
		params.addBodyParameter(new BasicNameValuePair("ime",
				BaseApplication.imei));
		params.addBodyParameter(new BasicNameValuePair("appqid", appqid));
		params.addBodyParameter(new BasicNameValuePair("apptypeid",
				AppUrls.appPrefix));
		params.addBodyParameter(new BasicNameValuePair("ver", DeviceInfo
				.getAppVersion(AppUtils.getContext())));
		params.addBodyParameter(new BasicNameValuePair("os", "Android "
				+ DeviceInfo.getOsVersion()));
		params.addBodyParameter(new BasicNameValuePair("ttaccid", accid));
		
		Log.e("tag", "ime" + BaseApplication.imei + "  appqid" + appqid
				+ "  apptypeid" + AppUrls.appPrefix + "  ver" + DeviceInfo.getAppVersion(AppUtils.getContext())
						+ "  os" + "Android " +DeviceInfo.getOsVersion()
				+ "  ttaccid" + accid );
	}

	/**
	 * Fields are positional and tab-separated, so their order is the format. String concatenation
	 * turns an offline accid or a missing app_qid into the literal text "null", and
	 * post_online_time defaults to 0.
	 */
	public static String buildOnlineStatParams() {
		accountManager = AccountManager.getInstance(AppUtils.getContext());
		loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
		accid = null;
		if(accountManager.isOnLine()) {
			accid = loginInfo.getAccid();
		}
		String params = BaseApplication.currentPage + "\t" + BaseApplication.imei+"\t"+PrefUtils.getString(AppUtils.getContext(), "app_qid", null)+"\t"+AppUrls.appPrefix+"\t"+DeviceInfo.getAppVersion(AppUtils.getContext())+"\t"+"Android "+DeviceInfo.getOsVersion()+"\t"+accid+"\t"+BaseApplication.currentPageType+"\t"+PrefUtils.getInt(AppUtils.getContext(), "post_online_time", 0)+"\t"+BaseApplication.appVer;
		Log.e("tag", "OnlineTJ--params::"+params);
		return params;
	}

	/**
	 * The Base64 string is appended to url with no separator, so url must already end exactly
	 * where the encoded value belongs.
	 */
	public static String buildEncodedParams(String url) {
		accountManager = AccountManager.getInstance(AppUtils.getContext());
		loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
		String accountname = null;
		String password = null;
		// Offline defaults: login "0", usertype 1, both bonuses 0, and accid, account name and
		// password null.
		String login = loggedOutFlag;
		int usertype = 1;
		// Share count comes from preferences and is sent as todayIntegral whether or not a user is
		// online.
		int shareCount = PrefUtils.getInt(AppUtils.getContext(), "share_success_count",
				0);
		double allBonus = 0, yesterdaybonus = 0;
		accid = null;
		if (accountManager.isOnLine()) {
			accid = loginInfo.getAccid();
			accountname = loginInfo.getAccount();
			password = loginInfo.getPassword();
			allBonus = loginInfo.getBonus();
			yesterdaybonus = loginInfo.getYesterdaybonus();
			usertype = loginInfo.getPlatform();
			login = loggedInFlag;
		}
		String softVer = DeviceInfo.getAppVersion(AppUtils.getContext());
		String app_version;
		if (!TextUtils.isEmpty(softVer)) {
			// Strips the dots from the version, so "1.2.3" becomes "123"; an empty or null version
			// gives "".
			app_version = softVer.replace(".", "");
		} else {
			app_version = "";
		}
		System.out.println("accid=" + accid);

		Map<String, String> params = new HashMap<String, String>();
		params.put("accid", accid);
		params.put("accountname", accountname);
		// The password read here is whatever LoginInfo holds; ResetPasswordTask, for one, stores
		// the plain new password there.
		params.put("password", DeviceInfo.encode(password));
		params.put("usertype", usertype+"");
		params.put("login", login);
		params.put("key", KeyHelper.getInstance().getKey());
		params.put("Uid", DeviceInfo.getUid(AppUtils.getContext()));
		params.put("AndroidId", DeviceInfo.getAndroidId(AppUtils.getContext()));
		params.put("Appqid", PrefUtils.getString(AppUtils.getContext(), "app_qid", null));
		params.put("Softname", AppUrls.channelName);
		params.put("SoftID", AppUrls.appChannelId);
		params.put("SoftVer", softVer);
		params.put("os", "Android");
		params.put("os_version", DeviceInfo.getOsVersion());
		params.put("Device", URLEncoder.encode(NetworkUtil.getDeviceName()));
		params.put("client", "androidapp");
		params.put("todayIntegral", shareCount+"");
		// Bonuses are divided by 100, so a stored 250 is sent as "2.5".
		params.put("allBonus", (allBonus / 100.0)+"");
		params.put("yesterdayBonus", (yesterdaybonus / 100.0)+"");
		params.put("app_version", app_version);
		
		JSONObject jsonObject = new JSONObject(params);
		String encodeParams = null ;
		try {
			// NO_WRAP keeps the Base64 output on one line so it can sit inside a URL.
			encodeParams = Base64.encodeToString(jsonObject.toString().getBytes("utf-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url + encodeParams;
	}
}
