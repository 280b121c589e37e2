package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseXINActivity;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.helper.JavaScriptHelper;

/**
 * 积分页面
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class IntegralActivity extends BaseXINActivity {
	private ImageView leftButton;
	private TextView titleView;
	WebView webView;
	String url;
	private String html;
	// Set true in onPageFinished and by reloadPage, and false on a load error or when the page
	// title is a WebView error title; showFailIfNeeded branches on it.
	private boolean pageLoaded;
	private LinearLayout contentLayout;
	private WebSettings webSettings;
	private JavaScriptHelper jsHelper;
	// Set by reloadPage and never cleared in this class, so once it is true later reloadPage calls
	// no longer call webView.reload().
	boolean reloaded;
	
	View notifyView;
	TextView notifyText;
	
	View failView;

	private View nightShade;

	// Compared against the URLs the page tries to open, in shouldOverrideUrlLoading.
	private static String ACTION_NEW_WEBVIEW = "js-m-action://newWebViewWithUrl";  //打开新的页面
	private static String ACTION_BACK_TO_LAST = "js-m-action://backToLastView"; //返回上一层
	private static String ACTION_GO_TO_TAG = "js-m-action://goToViewWithTag";    //返回根目录
	private static String ACTION_BACK_TO_NOT_WEB = "js-m-action://backToNotWebView";  //返回首页
	private static String ACTION_SHARE = "js-m-action://shareWithWebdata";  //调用分享
	
	// Any requested URL containing this query fragment is opened in a new IntegralActivity instead
	// of the current WebView.
	private static String NEW_WEBVIEW_PARAM = "&m_action=newWebViewWithUrl";  //打开新的页面
	
	private WProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		AppUtils.setupActivity(this);

		// Created before initViews so that onResume always has a helper, even when no URL was
		// given; initViews replaces it when a URL is present.
		this.jsHelper = new JavaScriptHelper(this);
		readIntent();
		initTitleBar();
		initViews();
		initListeners();
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.text_titlebar_title);
		leftButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("");
	}

	private void initListeners() {
		leftButton.setOnClickListener(new IntegralBackListener(this));
		failView.setOnClickListener(new IntegralClickListener(this));
	}
	

	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		BaseApplication.resumedActivity = this;
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Asks the page to refresh through its ajaxRefreshByMobile function on every resume,
		// including the first one right after onCreate.
		if (this.jsHelper != null) {
			jsHelper.callJs(this.webView, "ajaxRefreshByMobile", false);
		}
	}

	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String orgUrl = intent.getStringExtra("url");
			this.html = intent.getStringExtra("html");
			if (!TextUtils.isEmpty(orgUrl)) {
				this.url = orgUrl;
				// Account parameters are added only when the URL equals pointDetail and is not the
				// test page. With no "url" extra, url stays null and initViews goes down its
				// failure path.
				if (!PointUrls.testPageUrl.equals(orgUrl) && UcenterUrls.pointDetail.equals(orgUrl)) {
					this.url = AccountParams.buildEncodedParams(orgUrl);
				}
			}
		}
	}

	private void configureWebSettings(WebView webview) {
		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//内容缓存
		//LOAD_CACHE_ELSE_NETWORK。只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
		if (NetworkUtil.isNetworkAvailable(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		//渲染优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		//JS阻塞是否允许弹出窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置缓存大小
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		//JS阻塞是否允许弹出窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 是否可访问文件
		webSettings.setAllowFileAccess(false);

		webSettings.setAppCacheEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		this.nightShade=findViewById(R.id.view_night_shade);
		contentLayout = (LinearLayout) findViewById(R.id.ll_webcontent);
		notifyView = findViewById(R.id.notify_view);
		notifyText = (TextView) findViewById(R.id.notify_view_text);
		
		failView = findViewById(R.id.ll_fail_laoding);
		// The WebView is built on the application context and added to contentLayout by hand,
		// which is why onDestroy detaches and destroys it itself.
		webView = new WebView(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.contentLayout.addView(this.webView, layoutParams);
		
		configureWebSettings(webView);
		
		updateNightShade();
		// Without a URL nothing is loaded: the fail view is shown (pageLoaded is still false) and
		// retries are scheduled.
		if (TextUtils.isEmpty(this.url)) {
			//加载失败，至少显示刷新页面
			this.showFailIfNeeded(this.webView);
			this.retryLoadDelayed();
		}else{
			// A non-empty "html" extra takes precedence over the URL, which is then used only by
			// reloadPage's URL checks.
			if (!TextUtils.isEmpty(this.html)) {
				this.webView.loadDataWithBaseURL("af", this.html, "text/html",
						"utf-8", "");
			} else {
				this.webView.loadUrl(this.url);
			}
			this.webView.setWebViewClient(new IntegralWebViewClient());
			this.webView.setWebChromeClient(new IntegralChromeClient());
			jsHelper = new JavaScriptHelper(this);
			jsHelper.addJsInterface(this.webView);
			if(progressDialog==null){
				progressDialog=WProgressDialog.createDialog(this);
			}
			// The dialog is dismissed by onPageFinished or onReceivedError.
			progressDialog.show();
		}
	}
	
	/**
	 * 根据白天，黑夜模式刷新阴影
	 */
	private void updateNightShade() {
		if (BaseApplication.isNightMode) {
			nightShade.setVisibility(View.VISIBLE);
		}else{
			nightShade.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 延迟重试加载
	 */
	private void retryLoadDelayed(){
		// The handler is bound to the calling thread's looper, so NetworkErrorRunnable runs there
		// 200 ms later.
		new Handler().postDelayed(new NetworkErrorRunnable(this),200);
	}

	public void onBackPressed() {
		// Every back press, including one triggered by the page's back action, sends
		// notifyChangedAsync(12) before the activity finishes with the slide-out animation.
		AccountManager.getInstance(getApplicationContext()).notifyChangedAsync(12);
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
	
	public void showFailIfNeeded(WebView v) {
		// After a successful load, HideIntegralViewRunnable runs 500 ms later. Otherwise another
		// retry is queued and the tap-to-retry fail view is shown.
		if (pageLoaded) {
			new Handler().postDelayed(new HideIntegralViewRunnable(this), 500);
		}else{
			this.retryLoadDelayed();
			failView.setVisibility(View.VISIBLE);
		}
	}

	class IntegralWebViewClient extends WebViewClient {
		final IntegralActivity activity = IntegralActivity.this;
		private IntegralWebViewClient(){}
		@Override
		public void onLoadResource(WebView webView, String url) {
			super.onLoadResource(webView, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains(NEW_WEBVIEW_PARAM)){
				Intent intent = new Intent(AppUtils.getContext(), IntegralActivity.class);
				intent.putExtra("url", url);
				IntegralActivity.this.startActivity(intent);
				IntegralActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
			}else  if(ACTION_NEW_WEBVIEW.equals(url)){  //打开新的页面
				jsHelper.callJs(view, "newWebViewWithUrl", true);
			}else {
				if(ACTION_BACK_TO_LAST.contains(url)){   //返回上一个页面
					IntegralActivity.this.onBackPressed();
				}else if(ACTION_GO_TO_TAG.contains(url)){  // 返回根目录
					jsHelper.callJs(view, "goToViewWithTag", true);
				}else if(ACTION_BACK_TO_NOT_WEB.contains(url)){   // 返回首页
					Intent intent = new Intent(IntegralActivity.this, MainActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtra("type", 1);
			        IntegralActivity.this.startActivity(intent);
				}else if(ACTION_SHARE.contains(url)){  //调用分享
					jsHelper.callJs(view, "shareWithWebdata", true);
				}else{
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed whatever the outcome, but showFailIfNeeded runs only when
			// the page has a non-empty title.
			pageLoaded = true;
			progressDialog.dismiss();
			String title = view.getTitle();
			Log.e("tag","loading finish=========>" + title);
			if (!TextUtils.isEmpty(title)) {
				// These titles are the WebView's own error pages, so they count as a failed load
				// even though the page finished.
				if ("找不到网页".equals(title) || "Webpage not available".equalsIgnoreCase(title)) {
					pageLoaded = false;
				}
				showFailIfNeeded(view);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			Log.e("tag","onPageStarted==>");
			// JavaScript is re-enabled on each page start, and ShowViewRunnable is posted for 500
			// ms later.
			view.getSettings().setJavaScriptEnabled(true);
			new Handler().postDelayed(new ShowViewRunnable(this), 500);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) 
		{
			// Clearing pageLoaded first makes showFailIfNeeded take the fail-and-retry branch.
			pageLoaded=false;
			progressDialog.dismiss();
			showFailIfNeeded(view);
			Log.e("tag","failurl==>");
		}
	}

	private class IntegralChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// The page title replaces the empty title set in initTitleBar, except for the "积分"
			// title and the error-page title.
			if(!"积分".equals(title)&&!"找不到网页".equals(title)){
				titleView.setText(title);
			}
		}
	}
	
	
	protected void onDestroy() {
		// The WebView is detached from its parent before it is stopped and destroyed. Any
		// exception is swallowed so that super.onDestroy is always reached.
		try {
			contentLayout.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
			contentLayout = null;
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * 重新加载本页面
	 */
	public void reloadPage() {
		//仅在有网络时重新加载，否则延迟重试
		if (NetworkUtil.isNetworkAvailable(this)) {
			// For autoLoginUrl or activityUrl, IntegralLoadThread does the reload and reloaded
			// becomes true, so the WebView reload below is skipped. For any other URL the first
			// call reloads the WebView once, and later calls do nothing.
			if ((!TextUtils.isEmpty(this.url) && PointUrls.autoLoginUrl.equals(this.url)) || PointUrls.activityUrl.equals(this.url)) {
				reloaded = true;
				(new IntegralLoadThread(this)).start();
			}

			if (this.webView != null) {
				//reloaded可以判断是否执行了IntegralLoadThread，只有当reloaded为false时，才重新加载一次
				if(!reloaded){
					reloaded = true;
					this.webView.reload();
					// pageLoaded is marked true as soon as the reload is issued, before its result
					// is known.
					pageLoaded=true;
				}
			}

		} else {
			// When offline, nothing reloads; a retry is scheduled for 200 ms later.
			this.retryLoadDelayed();
		}
	}
}
