/*
 * Links the points-mall web page to native screens. addJsInterface exposes a JavascriptInterface
 * object to page script. The page calls it with a tag, a URL or a packed share string, and each
 * call forwards to an outer method that starts an activity or opens the share panel through the
 * constructor's activity. callJs works the other way: it runs a page function and hands the result
 * back to the interface method of the same name. The constructor casts its Context to Activity, so
 * any other Context throws.
 */
package com.oa.eastfirst.util.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.CustomShare;

import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.activity.FavoritesActivity;
import com.oa.eastfirst.activity.FeedbackActivity;
import com.oa.eastfirst.activity.IntegralActivity;
import com.oa.eastfirst.activity.LoginActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.MessageListActivity;
import com.oa.eastfirst.activity.SettingActivity;
import com.oa.eastfirst.activity.SmsVerifyActivity;
import com.oa.eastfirst.activity.UpdateActivity;
import com.oa.eastfirst.util.AppUtils;
import com.tencent.tauth.Tencent;

/**
 * 用来与积分商城网页交互
 */
public class JavaScriptHelper {

	private String url;
	Activity activity;

	public JavaScriptHelper(Context context) {
		activity = (Activity) context;
	}

	@SuppressLint("JavascriptInterface")
	public void addJsInterface(WebView webView) {
		// On API 17 and later only methods annotated with JavascriptInterface can be called from
		// script; page code reaches the object as window.jsInterface.
		webView.addJavascriptInterface(new JavascriptInterface(activity), "jsInterface");
	}

	public void shareWithParams(String result) {
		try {
			// Expects four fields in the order image URL, title, text, link; with fewer than four,
			// the array index throws, the catch prints the trace and no panel is shown.
			String[] arr = result.split("@#\\u0024");
			String imgUrl = arr[0];
			String title = arr[1];
			String content = arr[2];
			String url = arr[3];
			CustomShare shareAll = new CustomShare(activity, "share", null);
			shareAll.setTitle(title);
			shareAll.setTitleUrl(url);
			shareAll.setText(content);
			Log.e("tag","imgurl======>"+imgUrl);
			shareAll.setImageUrl(imgUrl);
			shareAll.setDefaultShareType();
			shareAll.setUrl(url);

			// WeChat installation sets the third and fourth show() flags, and QQ SSO support sets
			// the second.
			boolean isShowWx =  WeChatLogin.getInstance(activity).isWeChatInstalled();
			Tencent tencent = QQLoginActivity.getTencent(activity);
			shareAll.show(false,tencent.isSupportSSOLogin(activity), isShowWx, isShowWx, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 与网页JS交互调用方法
	 * 
	 * @param webView
	 *            加载该网页的WebView
	 * @param jsFunName
	 *            网页中对应的JS方法
	 */
	@SuppressLint("NewApi")
	public void callJs(WebView webView, String jsFunName, boolean showDialog) {
		Log.e("tag", "url=====>"+url);
				String jsLoad;
				if (showDialog) {
					// With showDialog, the page function's return value goes to the interface
					// method of the same name, e.g. "getInfo" runs getInfo() and then
					// window.jsInterface.getInfo(params); without showDialog, both calls take no
					// arguments.
					jsLoad = "javascript:(function(){var params =" + jsFunName + "(); " + "window.jsInterface." + jsFunName + "(params); " + " })()";
				} else {
					jsLoad = "javascript:(function(){" + jsFunName + "(); " + "window.jsInterface." + jsFunName + "(); " + " })()";
				}

				// evaluateJavascript exists from KitKat on; older versions load the javascript:
				// URL instead, which gives no result callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.evaluateJavascript(jsLoad, new JsResultCallback(JavaScriptHelper.this));
				} else {
					webView.loadUrl(jsLoad);
				}
	}
	
	/**返回新闻页面
	 * 
	 */
	public void openNewsList() {
		Intent intent = new Intent(activity,MainActivity.class);
		// CLEAR_TOP brings back an existing MainActivity and drops the screens above it; this
		// method differs from openMyPage only in the type extra, 0 versus 1.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type",0);
		activity.startActivity(intent);
	}
	
	/**返回我的主页面
	 * 
	 */
	public void openMyPage() {
		Intent intent = new Intent(activity,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type",1);
		activity.startActivity(intent);
	}
	
	/**跳转到收藏列表
	 * 
	 */
	public void openFavorites() {
		Intent intent = new Intent(activity,FavoritesActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到消息列表
	 * 
	 */
	public void openMessages() {
		Intent intent = new Intent(activity,MessageListActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到设置页面
	 * 
	 */
	public void openSettings() {
		Intent intent = new Intent(activity,SettingActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到意见反馈
	 * 
	 */
	public void openFeedback() {
		Intent intent = new Intent(activity,FeedbackActivity.class);
		activity.startActivity(intent);
	}

	/**跳转到登录页面
	 * 
	 */
	public void openLogin() {
		Intent intent = new Intent(activity,LoginActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到注册页面
	 * 
	 */
	public void openSignUp() {
		Intent intent = new Intent(activity,SmsVerifyActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到修改密码
	 * 
	 */
	public void openChangePassword() {
		Intent intent = new Intent(activity,UpdateActivity.class);
		activity.startActivity(intent);
	}
	
	/**跳转到忘记密码
	 * 
	 */
	public void openForgetPassword() {
		Intent intent = new Intent(activity,SmsVerifyActivity.class);
		// SmsVerifyActivity is opened with no type for sign-up, type 1 here, and type 2 for mobile
		// binding.
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}
	
	/**跳转到绑定手机号码
	 * 
	 */
	public void openBindMobile() {
		Intent intent = new Intent(activity,SmsVerifyActivity.class);
		intent.putExtra("type", 2);
		activity.startActivity(intent);
		// Must come right after startActivity to replace the default transition with the slide
		// animations.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * 跳转积分商城
	 * 
	 * @param url
	 */
	public void openIntegral(String url) {
		Intent intent = new Intent(AppUtils.getContext(), IntegralActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
	}

	/**
	 * Page script calls these methods on a WebView background thread, not the main thread.
	 */
	public class JavascriptInterface {
		Context context;

		public JavascriptInterface(Context ctx) {
			context = ctx;
		}
		/**
		"tag:newslist"
		"tag:my"
		"tag:favorite"
		"tag:message"
		"tag:feedback"
		"tag:setting"
		"tag:signin"
		"tag:bindmobile"
		"tag:forgetpwd"
		"tag:changepwd"
		"tag:signup"
		 * @param tag
		 */
		@android.webkit.JavascriptInterface
		public void goToViewWithTag(final String tag) {
			// The tag must exactly match one of the case-sensitive strings; an unknown tag does
			// nothing.
			System.out.println("tag="+tag);
			if ("tag:newslist".equals(tag)) {
				openNewsList();
			} else if ("tag:my".equals(tag)) {
				openMyPage();
			} else if ("tag:favorite".equals(tag)) {
				openFavorites();
			} else if ("tag:message".equals(tag)) {
				openMessages();
			} else if ("tag:feedback".equals(tag)) {
				openFeedback();
			} else if ("tag:setting".equals(tag)) {
				openSettings();
			} else if ("tag:signin".equals(tag)) {
				openLogin();
			} else if("tag:forgetpwd".equals(tag)){
				openForgetPassword();
			} else if("tag:changepwd".equals(tag)){
				openChangePassword();
			} else if("tag:signup".equals(tag)){
				openSignUp();
			}else if ("tag:bindmobile".equals(tag)) {
				openBindMobile();
			}
		}
		
		@android.webkit.JavascriptInterface
		public void newWebViewWithUrl(final String url) {
			Log.e("devlog", "newWebViewWithUrl="+url);
			// The URL goes to IntegralActivity as given, without the parameters MallUrlBuilder
			// appends.
			openIntegral(url);
		}

		@android.webkit.JavascriptInterface
		public void shareWithWebdata(final String params) {
			Log.e("tag", "shareParams===>"+params);
			// params must be the packed four-field string that shareWithParams splits.
			shareWithParams(params);
		}

		@android.webkit.JavascriptInterface
		public void backToLastView() {

		}

		@android.webkit.JavascriptInterface
		public void backToNotWebView() {

		}
	}
}
