/*
 * Launch splash screen that shows a full-screen web ad, runs start-up work and then moves on to
 * the guide or main screen. onCreate runs the steps in a fixed order: city location, then the ad
 * view with its boot tasks (which sets BaseApplication.imei), then the debug flag, stat service
 * and analytics. Next come qid loading (which sets channelQid and the stored app_qid), install and
 * online reporting, app-wide init and the message manager. Ad page-finish events reach
 * WelcomeHandler as messages 0 and 1. An ad click calls enterNextScreen, which opens GuideActivity
 * on first open and MainActivity otherwise, then finishes.
 */
package com.oa.eastfirst.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.dahe.HeNanTouTiao.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.google.gson.Gson;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountLoginRequest;
import com.oa.eastfirst.account.request.LoginRequest;
import com.oa.eastfirst.account.request.ScreenAdManager;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.domain.ListADRuler;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.QIDs;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.service.TJService;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.state.AppStateManager;
import com.oa.eastfirst.ui.widget.ScreenAdWebView;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ChannelUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.ActivityNotifier;
import com.oa.eastfirst.util.helper.CityLocator;
import com.oa.eastfirst.util.helper.FavoritesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Set only on the first-open path, where it is also stored under the days key.
	 */
	private long startTime;
	/**
	 * Handed to MainActivity as the notify_url extra.
	 */
	private String notifyUrl;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Passing null drops any saved state, so the splash starts fresh even after the process is
		// recreated.
		super.onCreate(null);
		// The full-screen flag is set before the content view is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		AppStateManager.getInstance(AppUtils.getContext()).setWelcomeShown(true);
		startCityLocation();
		initAdView();
		// 配置渠道
		configureChannel();
		// 启动统计服务
		startStatService();
		// 配置第三方服务
		initAnalytics();
		// 加载qid的信息
		loadQidInfo();
		// 汇报安装信息
		reportInstallInfo();
		// 全局初始化app
		AppUtils.initApp();
		MessageManager.Flags.setEnabled(true);
		MessageManager.getInstance(AppUtils.getContext()).start();
		// init Favorites
		FavoritesManager.getInstance();
	}

	/**
	 * With no super call, not even the default view hierarchy state is stored.
	 */
	@Override protected void onSaveInstanceState(Bundle outState)
	{ // instance state is intentionally not saved
	}

	private void configureChannel()
	{
		// Only the app codes DFTT and TTKB switch debugEnabled on; any other code, including null,
		// switches it off.
		if ("DFTT".equals(AppUrls.appCode) || "TTKB".equals(AppUrls.appCode))
		{
			AppUrls.debugEnabled = true;
		} else
		{
			AppUrls.debugEnabled = false;
		}
	}

	private void startCityLocation() {
		CityLocator locator = new CityLocator(this);
		locator.start();
	}
	private void startStatService()
	{
		// The intent is built on the application context, while startService is called on this
		// activity.
		Intent tjIntent = new Intent(AppUtils.getContext(), TJService.class);
		startService(tjIntent);
	}

	/**
	 * This reads imei, which initAdView sets, and channelQid, which loadQidInfo sets, so it
	 * must run after both.
	 */
	private void reportInstallInfo() {
		String appId = BaseApplication.imei;
		String channelId = BaseApplication.channelQid;
		String platform = AppUrls.platform;
		String industry = AppUrls.industry;
		String deviceNo = AccountUtil.getImei(AppUtils.getContext());
		String os = "Android";
		String ois = AccountUtil.getOsVersion();
		// oi and pn stay null, so string concatenation writes the text null into those two fields.
		String oi = null;
		String pn = null;
		String deviceId = AccountUtil.getMacAddress(AppUtils.getContext());
		String appVerName = BaseApplication.appVer;
		String regType = 0 + "";

		// The online record has twelve tab-separated fields in this order. The install record
		// below leaves out oi, pn and regType, which leaves nine.
		String onlinePostStr = appId + "\t" + channelId + "\t" + platform + "\t" + industry + "\t" + deviceNo + "\t" + os + "\t" + ois + "\t" + oi + "\t" + pn + "\t"
				+ deviceId + "\t" + appVerName + "\t" + regType;

		String installPostStr = appId + "\t" + channelId + "\t" + platform + "\t" + industry + "\t" + deviceNo + "\t" + os + "\t" + ois + "\t" + deviceId + "\t"
				+ appVerName;

		// install_app defaults to true, so the install record is sent only until the flag is
		// cleared right after the first send. The online record is sent on every launch.
		if (PrefUtils.getValue(AppUtils.getContext(), "install_app", true)) {
			// post the first install info
			TrackingClient.sendEncodedQuery(AppUrls.installStatUrl, installPostStr);
			PrefUtils.putValue(AppUtils.getContext(), "install_app", false);
		}
		// post the run online info
		TrackingClient.sendEncodedQuery(AppUrls.onlineStatUrl, onlinePostStr);
	}

	private void loadQidInfo()
	{
		// The value stored on the previous launch is applied to AnalyticsConfig before it is
		// overwritten with this launch's channel; on a first launch nothing is stored and this
		// step is skipped.
		String qidinfo = PrefUtils.getValue(AppUtils.getContext(), "qidinfo", null);
		if (!TextUtils.isEmpty(qidinfo))
		{
			AnalyticsConfig.setChannel(qidinfo);
		}
		BaseApplication.channelQid = ChannelUtil.getChannel(AppUtils.getContext());
		PrefUtils.putValue(AppUtils.getContext(), "qidinfo", BaseApplication.channelQid);
		// ensureAppQid reads the qidinfo just written above, so it must come after the putValue.
		ensureAppQid();
	}

	@Override public void onResume()
	{
		super.onResume();
		BaseApplication.currentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The splash finishes on back, and the key event still goes on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initAnalytics()
	{
		buildDeviceInfo(AppUtils.getContext());
		// 设置debug 模式
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(AppUtils.getContext());
	}

	// ScreenAdWebView广告渲染
	ScreenAdWebView adWebView;
	ImageView skipButton;

	/** ScreenAdWebview page finish dispose */
	class PageFinishCallback implements ScreenAdWebView.ScreenAdWebViewDispose
	{
		/**
		 * Sends message 0 with statusOK boxed as a Boolean in obj, then message 1 one second
		 * later, both to the activity's handler.
		 */
		@Override public void onPageFinished(WebView webView, String url, boolean statusOK)
		{
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = statusOK;
			handler.sendMessage(msg);
			handler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override public void onAdClicked()
		{
			// The flag is set before enterNextScreen runs, so it is already true when the screen
			// changes.
			adClicked = true;
			enterNextScreen();
		}
	}

	boolean adClicked = false;

	private void initAdView()
	{

		BaseApplication.isAppStarted = true;
		// This app key becomes appId in reportInstallInfo, which is why initAdView must run first.
		BaseApplication.imei = AppUtils.getAppKey(this);
		PrefUtils.putValue(AppUtils.getContext(), "is_first_open_notify", 0);
		adWebView = (ScreenAdWebView) findViewById(R.id.webview);
		adWebView.setOnPageFinishedDispose(new PageFinishCallback());
		skipButton = (ImageView) findViewById(R.id.iv_pass);
		skipButton.setOnClickListener(new WelcomeSkipClickListener(this));

		adWebView.showAD();
		initBootTasks();

		// The list-ad rule cached on an earlier launch under the secondStartUrl key is applied
		// right away; on a first run nothing is cached and the step is skipped.
		String jsonData = PrefUtils.getValue(AppUtils.getContext(), AppUrls.secondStartUrl, null);

		if (!TextUtils.isEmpty(jsonData))
		{
			applyListAdRuler(jsonData);
		}
		// Both this and loadNetworkData only queue runnables on the shared pool, so initAdView
		// returns without waiting for them.
		configureChannelDone();
		loadNetworkData();

	}

	/**
	 * The field initializer runs at construction, before onCreate, so handler exists by the time
	 * PageFinishCallback posts to it.
	 */
	Handler handler = new WelcomeHandler(this);

	/**
	 * ensure app qid
	 */
	private void ensureAppQid() {
		// 获取app_qid,如果为空，表示是第一次来的
		String app_qid = PrefUtils.getValue(AppUtils.getContext(), "app_qid", null);
		String qidinfo = PrefUtils.getValue(AppUtils.getContext(), "qidinfo", null);
		// On first launch the qid is channelQid plus today's yyMMdd. For example, channelQid "abc" on 2
		// July 2016 gives "abc160702".
		if (TextUtils.isEmpty(app_qid))
		{
			// 设置当前时间，并将转换成160702格式的字符串,格式化后的时间与qid拼接在一起
			long currentTime = System.currentTimeMillis();
			String formatTime = new SimpleDateFormat("yyMMdd").format(new Date(currentTime));

			// 将当前时间写入sharepreference中，以便下次取得上次安装的时间
			PrefUtils.putValue(AppUtils.getContext(), "install_date", formatTime);
			app_qid = BaseApplication.channelQid + formatTime;
			PrefUtils.putValue(AppUtils.getContext(), "app_qid", app_qid);
		} else
		{
			// An app_qid containing test is rebuilt from the stored qidinfo plus the saved
			// install_date, or an empty suffix if none is saved. For example, qidinfo abc with
			// install_date 160702 gives abc160702.
			if (app_qid.contains("test"))
			{
				if (!TextUtils.isEmpty(qidinfo))
				{
					app_qid = qidinfo + PrefUtils.getValue(AppUtils.getContext(), "install_date", "");
					PrefUtils.putValue(AppUtils.getContext(), "app_qid", app_qid);
				}
			}
			// getInstallDate can store a new install_date as a side effect of building curId.
			String curId = BaseApplication.channelQid + getInstallDate();
			if (app_qid.equals(curId))
			{
				return;
			} else
			{
				return;
			}

		}

	}

	/**
	 * Returns the stored install_date unless version_name is missing, the current channel is empty
	 * or differs from version_name, or no date is stored. In any of those cases today's yyMMdd
	 * replaces it. For example, version_name abc with channel xyz resets the date to today.
	 */
	private String getInstallDate()
	{
		// 如果不是第一次来，则到分享参数取得上次的格式化后的时间串
		String installDate = PrefUtils.getValue(AppUtils.getContext(), "install_date", null);
		String preVersion = PrefUtils.getValue(AppUtils.getContext(), "version_name", null);
		String curVersion = ChannelUtil.getChannel(this);
		if (TextUtils.isEmpty(preVersion) || TextUtils.isEmpty(curVersion) || !(preVersion.equals(curVersion)) || null == installDate)
		{
			long currentTime = System.currentTimeMillis();
			String formatTime = new SimpleDateFormat("yyMMdd").format(new Date(currentTime));

			// 将当前时间写入sharepreference中，以便下次取得上次安装的时间
			PrefUtils.putValue(AppUtils.getContext(), "install_date", formatTime);
			installDate = formatTime;
		}
		return installDate;
	}

	public void autoLogin()
	{
		AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
		// The logout with type 0 runs on every launch, before the auto-login check.
		AccountManager.getInstance(AppUtils.getContext()).logoutWithType(AppUtils.getContext(), 0);
		if (accountManager.isNeedAutoLogin())
		{
			// load current login info.
			LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
			if (null != loginInfo && loginInfo.isBinding())
			{
				int loginPlatform = loginInfo.getPlatform();
				// Platform 1 logs in again with the stored account name and password. Any other
				// platform uses the stored accid with AccountLoginRequest, passing the platform
				// through. Both pass a null callback.
				if (1 == loginPlatform)
				{
					String accountName = loginInfo.getAccount();
					String accountPwd = loginInfo.getPassword();
					boolean remPassword = loginInfo.isRemPwd();
					LoginRequest loginRequest = new LoginRequest();
					loginRequest.login(AppUtils.getContext(), accountName, accountPwd, remPassword, null);
				} else
				{
					AccountLoginRequest loginRequest = new AccountLoginRequest();
					String ucUserId = accountManager.getAccid();
					loginRequest.requestLogin(AppUtils.getContext(), ucUserId, loginPlatform, null);
				}
			}

		}
	}

	private void initBootTasks() {
		// The ad loader runs on the shared pool; the rest of this method runs on the main thread.
		ThreadPoolHolder.getInstance().execute(new AdLoadRunnable(this));
		// The splash ad info and page for the next start and the return-from-background ad (at most once a day).
		ScreenAdManager.getInstance(AppUtils.getContext()).refreshScreenAd(false);
		autoLogin();
		ActivityNotifier notifier = new ActivityNotifier(this);
		// The activity notice is loaded only while the notifier reports it has not been shown.
		if (!notifier.isNotified())
		{
			notifier.loadActivity(null);
		}
	}

	private void configureChannelDone() {
		ThreadPoolHolder.getInstance().execute(new CheckInfoRunnable(this));
	}

	/**
	 * load network data
	 */
	private void loadNetworkData()
	{
		ThreadPoolHolder.getInstance().execute(new ConfigLoadRunnable(this));
	}

	protected void applyListAdRuler(String jsonData)
	{
		// status false turns list ads off. show_all true turns them on with the step from the
		// first qids entry. Otherwise the per-channel loop decides. Any exception is swallowed,
		// including bad JSON or a null parse result. With show_all true and an empty qids list,
		// is_list_ad_show is already true when get(0) throws, so the stored step stays as it was.
		ListADRuler listADRuler = null;
		Gson gson = new Gson();
		try
		{
			listADRuler = gson.fromJson(jsonData, ListADRuler.class);
			if (!listADRuler.isStatus())
			{
				PrefUtils.putValue(AppUtils.getContext(), "is_list_ad_show", false);
				return;
			}
			if (!listADRuler.isShow_all())
			{
				List<QIDs> qids = listADRuler.getQids();
				// An empty qids list writes nothing and keeps the previous setting. Without a
				// channelQid match, list ads end up off.
				for (QIDs qid : qids)
				{
					if (BaseApplication.channelQid.equals(qid.getQid()))
					{
						PrefUtils.putValue(AppUtils.getContext(), "is_list_ad_show", true);
						PrefUtils.putValue(AppUtils.getContext(), "list_ad_show_step", qid.getStep());
						return;
					}
					PrefUtils.putValue(AppUtils.getContext(), "is_list_ad_show", false);
				}
				return;
			}
			PrefUtils.putValue(AppUtils.getContext(), "is_list_ad_show", true);
			PrefUtils.putValue(AppUtils.getContext(), "list_ad_show_step", listADRuler.getQids().get(0).getStep());
		} catch (Exception e)
		{
		}

	}

	/**
	 * Returns null if anything throws. An example is a SecurityException from getDeviceId without
	 * phone-state permission. The mac key is written even when it is empty or null.
	 */
	public static String buildDeviceInfo(Context context)
	{
		JSONObject jsonObject;
		String deviceInfo = null;
		try
		{
			jsonObject = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();

			jsonObject.put("mac", mac);
			// prefer the device id, then the MAC address, then ANDROID_ID
			String id = TextUtils.isEmpty(deviceId) ? mac : deviceId;
			jsonObject.put("device_id", (TextUtils.isEmpty(id) ? Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID) : id));
			deviceInfo = jsonObject.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return deviceInfo;
	}

	public void enterNextScreen() {
		// is_app_first_open defaults to true, so on a fresh install the app goes to GuideActivity
		// and the start time is recorded under days.
		if (PrefUtils.getValue(AppUtils.getContext(), "is_app_first_open", true)) {
			startTime = System.currentTimeMillis();
			PrefUtils.putValue(AppUtils.getContext(), "days", startTime);
			startActivity(new Intent(this, GuideActivity.class));
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("notify_url", notifyUrl);
			startActivity(intent);
		}
		// finish runs on both paths, so going back from the next screen does not return to the
		// splash.
		finish();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void finish()
	{
		super.finish();
	}

	/**
	 * Recycles only the bitmap of a BitmapDrawable background, skipping null views, other drawable
	 * types and bitmaps already recycled. The view keeps the drawable, so it must not be drawn
	 * again afterwards, since drawing a recycled bitmap throws.
	 */
	public void releaseViewResouce(View v)
	{
		if (v != null)
		{
			Drawable d = v.getBackground();
			if (d != null && d instanceof BitmapDrawable)
			{
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				if (bm != null && !bm.isRecycled())
				{
					bm.recycle();
				}
			}
		}
	}
}
