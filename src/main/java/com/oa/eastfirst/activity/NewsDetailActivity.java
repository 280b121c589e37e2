/*
 * Shows one news article in a WebView, building its query-decorated URL from the launch Intent's
 * "topnewsinfo" bundle, device data and login state, then loading it live or from a local cached
 * file when offline. onCreate runs readIntentExtras, recordNewsId, bindViews, initWebViews and
 * setupTopBar in that order, because each later step reads the URL, type and view fields the
 * earlier ones set. DetailWebViewClient routes every link: site articles open a new instance of
 * this activity, outside links open one with the ad page type, and comment or login pages load in
 * a second WebView that a back press dismisses. Scripts injected once progress passes half report
 * image data through a JavaScript bridge, and the share, favorite and options buttons use the
 * title and image this captures. Statics such as redirectCount are shared by every open instance.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.CustomShare;
import cn.sharesdk.customshare.ShareCompleteImpl;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseXINActivity;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.dialog.NewsGuideDialog;
import com.oa.eastfirst.dialog.login.ArticleOptionsDialogBuilder;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.state.AppStateManager;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.ActionLogger;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.CacheUtil;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.FavoritesManager;
import com.oa.eastfirst.util.helper.ReportHelper;
import com.oa.eastfirst.view.SildingFinishLayout;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 新闻详情页
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
@SuppressWarnings("deprecation")
public class NewsDetailActivity extends BaseXINActivity {

    TextView notifyText;

    private TextView titleView;

    private ProgressBar progressBar;

    // mainWebView is created in code and placed in webContainer; loginWebView comes from the
    // layout and only shows the comment and login pages that shouldOverrideUrlLoading diverts to
    // it.
    private WebView mainWebView, loginWebView;

    private LinearLayout shareLayout;

    private ImageView backButton;

    private View shareButton;

    private ImageView favoriteButton;

    private ImageView configButton;

    // Static, so it is shared across instances: onLoadResource opens an ad-type instance only
    // while it is 0 and then increments it, and onBackPressed resets it to 0, so at most one such
    // launch happens between back presses.
    public static int redirectCount = 0;
    public static int progressThreshold = 50;
    RelativeLayout notifyView;
    // Compared against newsType; the ad type hides the top bar, keeps the favorite button away,
    // skips URL decoration and read history, and lets the page navigate in place.
    public static String pageTypeAd = "com.oa.eastfity.pagetype.ad";
    public static String pageTypeNews = "com.oa.eastfity.pagetype.news";

    // Appended to the article URL as ttloginid; when nobody is online it stays null and string
    // concatenation writes the text null.
    private String ttLoginId, connType, deviceModel, wifiMac;

    String androidId;

    private String carrier, packageName;

    public static String imageHost = "http://img.news-host.example/mobile";

    private String imei, newsUrl, shareImageUrl, shareUrl;

    String plainUrl, newsType, appQid, pageUrl;

    String notifyValue;

    private WebSettings webSettings;

    // Set only by loadCachedPage when the cached file exists; onPageFinished then injects the
    // gallery scripts and removes the heading again for the file page.
    boolean useCache, isTestUser;

    // Becomes true once updateLoadState sees a successful load; it is one of the conditions in
    // isFavoriteVisible.
    private boolean pageLoaded;

    private ArticleOptionsDialogBuilder optionsDialog;

    private View slidingView;

    String account, accountId;

    private WebView currentWebView;

    private String lastLoadedUrl = "";

    // Stays true until onReceivedError fires or onPageFinished sees a not-available page title;
    // updateLoadState reads it to choose between the content and the failure layouts.
    private boolean loadSuccess;

    private String currentUrl = null;

    private String appVersion, imageUrl;

    private String recommendType = "-1";

    private LinearLayout webContainer;

    // Reused buffer for rebuilding the per-day list of read URLs in recordReadHistory; it is
    // cleared before each use.
    private StringBuffer urlCacheBuffer;

    // Filled by the bridge method getImageInfo, which the page script calls on the WebView's
    // bridge thread, not the main thread.
    List<Image> imageList = new ArrayList<Image>();

    private String newsIndex;

    private int stateCode = 0;

    private LinearLayout failLayout, noNetworkLayout;

    private SildingFinishLayout slidingLayout;

    private View nightView;

    List<String> pendingUrls = new ArrayList<String>();

    // galleryInjected keeps onProgressChanged from running injectGalleryScripts more than once in
    // this instance; stillLoading is cleared once progress reaches 80.
    boolean pageLoadAction, galleryInjected, stillLoading;

    // Set by loadDetailPage so that onResume re-reads the favorite state after the share flow
    // returns.
    private boolean refreshFavoriteOnResume;

    // Request code for LoginActivity; onActivityResult reopens the share dialog for any result
    // with this code.
    private final int loginRequestCode = 1;

    private String fromParam = "";

    private final String logTag = "NewsDetailActivity";

    // Identity used by FavoritesManager; taken from the pending news stored in LocalDataManager,
    // otherwise built from plainUrl.
    private TopNewsInfo newsInfo;

    private String appAdId;

    private ImageView refreshIcon, bonusIcon, shareLogo;

    private float density;

    private View shadeView, titleBar;
    WProgressDialog progressDialog;

    // Highest progress seen for the current load, so the progress bar only moves forward;
    // onPageFinished resets it to 0.
    int loadProgress = 0;

    // Receives the image index sent by the bridge method showImageGallery as the message's what
    // value.
    Handler imageHandler;

    // Set from onReceivedTitle with the fixed suffix stripped; used as the share text.
    String pageTitle;

    /**
     * 加载缓存数据
     *
     * @param path 网址
     */
    public void loadCachedPage(String path, WebView webView) {
        String fileName = AccountUtil.getFileName(path);
        String urlPath = com.common.base.util.DataStore.getFilePath(fileName, this);
        String backurl = "file://" + urlPath;
        File cacheFile = new File(urlPath);
        // 缓存文件存在时标记为使用缓存
        if (cacheFile.exists()) {
            useCache = true;
        }
        // The file URL is loaded even when the file is missing, in which case the WebView reports
        // an error and onReceivedError marks the load as failed.
        webView.loadUrl(backurl);
    }

    @SuppressLint("NewApi")
    private void removeHotNewsTitle() {

        // Script that deletes every h2 element whose inner HTML equals one fixed heading text,
        // detaching it from its parent.
        String script = "javascript:(" + "function removeH2(){"
                + "var h2s = document.getElementsByTagName('h2') ;"
                + "for(var i=0;i<h2s.length;i++){var inn = h2s[i].innerHTML ;" + "if(inn=='热点新闻'){"
                + "var parent = h2s[i].parentNode;parent.removeChild(h2s[i]) ;" + "}}" + "}" + ")()";
        // evaluateJavascript exists from API 19; older versions run the same script by loading it
        // as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mainWebView.evaluateJavascript(script, new RemoveHotNewsCallback(this));
        } else {

            mainWebView.loadUrl(script);
        }

    }

    private void applyTheme() {
        if (BaseApplication.isNightMode) {
            setTheme(R.style.NewsDetailNightTheme);
        } else {
            setTheme(R.style.NewsDetailTheme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // picks up the night or day style.
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_news);

        AppUtils.applyStatusBar(this);
        ActionLogger.onActivityCreate(this);
        setNeedBackGesture(false);

        // Static reference to the visible activity; onResume sets it again when returning to this
        // instance.
        BaseApplication.currentActivity = this;

        // These steps depend on each other: readIntentExtras sets newsUrl and newsType, bindViews
        // sets up the views, initWebViews loads the URL into a container bound earlier, and
        // setupTopBar reads the load state.
        readIntentExtras();

        recordNewsId();

        bindViews();

        initWebViews();

        setupTopBar();

        showFirstOpenGuide();

        // Created after the WebViews, so the bridge method showImageGallery relies on the page
        // having loaded far enough for the gallery script to register its click handlers.
        imageHandler = new NewsDetailHandler(this);

    }

    private void showFirstOpenGuide() {

        // The preference defaults to true, so the guide dialog appears on the first detail page
        // ever opened and never again once the flag is written false.
        if (PrefUtils.getBoolean(AppUtils.getContext(), "is_first_open_newsdetail", true)) {

            NewsGuideDialog showNewsDialog = new NewsGuideDialog(
                    NewsDetailActivity.this);
            showNewsDialog.show();
            PrefUtils.putBoolean(AppUtils.getContext(), "is_first_open_newsdetail", false);
        }

    }

    /**
     * 记录详情ID
     */
    private void recordNewsId() {

        // Keeps a comma-separated id list in the cache; the default is not empty, so the first
        // branch runs only when an empty value was stored. This instance's onResume has not run
        // yet, so currentNewsUrl holds whatever an earlier onResume or other code set.
        String spNewsId = CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "2015");
        String currentNewsId = BaseApplication.currentNewsUrl;
        if (TextUtils.isEmpty(spNewsId)) {
            CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", currentNewsId);
            return;
        }

        if (!TextUtils.isEmpty(currentNewsId) && !TextUtils.isEmpty(spNewsId)) {
            // A substring check: with a stored value of "a,b", an id "c" gives "a,b,c", while "b"
            // leaves it unchanged, as does any id that appears inside a longer stored one.
            if (!spNewsId.contains(currentNewsId)) {
                StringBuilder sbNewsId = new StringBuilder(spNewsId);
                sbNewsId.append(",").append(currentNewsId);
                CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", sbNewsId.toString());
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {

        super.onResume();

        BaseApplication.currentActivity = this;

        // Analytics resume call, paired with the pause call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(NewsDetailActivity.this);
        // Publishes this article's URL application-wide; recordNewsId in the next detail instance
        // to be created reads it.
        BaseApplication.currentNewsUrl = newsUrl;
        if (refreshFavoriteOnResume) {
            updateFavoriteIcon();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {

        super.onPause();

        com.umeng.analytics.MobclickAgent.onPause(NewsDetailActivity.this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStop() {

        super.onStop();
        // Requests garbage collection and clears the share-in-progress flag on CustomShare
        // whenever the activity leaves the screen.
        System.gc();

        CustomShare.isShareing = false;
    }

    private void readIntentExtras() {

        // Copies the current night-mode flag into the application's useNightMode field.
        BaseApplication.useNightMode = BaseApplication.isNightMode;

        Intent intent = getIntent();
        // The Intent must carry a "topnewsinfo" bundle, since its values are read without a null
        // check; every launch built in this class puts one.
        Bundle bundle = intent.getBundleExtra("topnewsinfo");

        imageUrl = bundle.getString("imageurl");
        shareImageUrl = imageUrl;
        newsUrl = bundle.getString("url");
        newsType = bundle.getString("type");

        // Articles opened from a sub-fragment get their type prefixed, for example "local" becomes
        // "sub_local".
        if ("subfragment".equals(bundle.getString("from")))
            newsType = "sub_" + newsType;

        imei = BaseApplication.imei;
        appVersion = bundle.getString("ver");
        recommendType = bundle.getString("recommendtype");

        newsIndex = bundle.getString("idx");
        // The "newType" extra is logged and then always overwritten below: fromParam becomes
        // "notify" when a notify extra is present or the type is empty, otherwise it takes
        // newsType.
        fromParam = bundle.getString("newType");
        Log.e("tag", "======>" + fromParam);
        notifyValue = bundle.getString("notify");
        if (TextUtils.isEmpty(notifyValue)) {
            if (!TextUtils.isEmpty(newsType)) {
                fromParam = newsType;
            } else {
                fromParam = "notify";
            }
        } else
            fromParam = "notify";

        AccountManager accountManager = AccountManager
                .getInstance(getApplicationContext());
        if (accountManager.isOnLine()) {

            LoginInfo loginInfo = accountManager
                    .getCurrentLoginInfo(getApplicationContext());
            ttLoginId = loginInfo.getAccid();

            Map<Integer, LoginInfo> accountMap = accountManager
                    .getAccountMap(NewsDetailActivity.this);

            // The account stored under key 1 is compared with three fixed values; a match sets
            // isTestUser, which makes loadDetailPage share the full decorated URL.
            if (accountMap.containsKey(1)) {
                LoginInfo phoneInfo = accountMap
                        .get(1);
                String phone = phoneInfo.getAccount();
                if (phone.equals("13800000001") || phone.equals("13800000002")
                        || phone.equals("13800000003")) {
                    isTestUser = true;
                }
            }

        }
        initDeviceInfo();
        appQid = PrefUtils.getString(AppUtils.getContext(), "app_qid", null);
        // Ad pages skip read history and URL decoration, so the given URL loads unchanged.
        if (!pageTypeAd.equals(newsType)) {

            // Runs before newsUrl gets its time-stamped parameters, so the same article is
            // recorded under the same key on every visit.
            recordReadHistory();

            // A URL that already has a query gets the extra parameters joined with &; one without
            // gets ? and additionally idx, fr, recommendtype and ime. For example "a.html?k=1"
            // gives plainUrl "a.html".
            if (!TextUtils.isEmpty(newsUrl) && newsUrl.contains("?")) {
                plainUrl = newsUrl.substring(0, newsUrl.indexOf("?"));

                // Only deviceModel is URL-encoded, using the platform default charset; the other
                // values are concatenated as they are, and null ones appear as the text null.
                newsUrl = newsUrl + "&ver=" + appVersion + "&time="
                        + System.currentTimeMillis() + "&appqid=" + appQid
                        + "&pkgname=" + packageName + "&wma=" + wifiMac
                        + "&aid=" + androidId + "&aaid=" + appAdId + "&device="
                        + URLEncoder.encode(deviceModel) + "&density="
                        + density + "&conn=" + connType + "&carrier="
                        + carrier + "&ttloginid=" + ttLoginId + "&apptypeid="
                        + AppUrls.appPrefix + "&appver=" + BaseApplication.appVer;
            } else {
                // An empty recommend type is sent as -1, matching the field's initial value.
                if (TextUtils.isEmpty(recommendType)) {
                    recommendType = "-1";
                }
                plainUrl = newsUrl;

                newsUrl = newsUrl + "?idx=" + newsIndex + "&fr=" + fromParam
                        + "&recommendtype=" + recommendType + "&ime=" + imei
                        + "&ver=" + appVersion + "&time="
                        + System.currentTimeMillis() + "&appqid=" + appQid
                        + "&pkgname=" + packageName + "&wma=" + wifiMac
                        + "&aid=" + androidId + "&aaid=" + appAdId + "&device="
                        + URLEncoder.encode(deviceModel) + "&density="
                        + density + "&conn=" + connType + "&carrier="
                        + carrier + "&ttloginid=" + ttLoginId + "&apptypeid="
                        + AppUrls.appPrefix + "&appver=" + BaseApplication.appVer;

            }

        }
        currentUrl = newsUrl;
        // Pending news is consumed once: it is read and then cleared so a later detail page does
        // not reuse it.
        newsInfo = LocalDataManager.getInstance(this).getPendingNews();
        LocalDataManager.getInstance(NewsDetailActivity.this).clearPendingNews();
        if (newsInfo == null) {
            // Built before mainWebView exists, so getPageTitle catches the resulting exception and
            // the topic starts as null; toggleFavorite sets the real title later.
            newsInfo = buildNewsInfo(plainUrl);
        }

    }

    /**
     * 获取当天最新的阅读记录
     */
    private void recordReadHistory() {
        AccountManager accountManager = AccountManager
                .getInstance(getApplicationContext());
        if (accountManager.isOnLine()) {
            accountId = accountManager.getAccid();
        }

        // Read state resets daily: dates are compared as yyMMdd strings, so when the stored day
        // differs from today the per-account URL list and count are emptied. Keys carry accountId,
        // which is null when nobody is online.
        String readDate = PrefUtils.getString(AppUtils.getContext(), "read_date", "160201");

        long dateMillis = System.currentTimeMillis();
        String readDay = new SimpleDateFormat("yyMMdd").format(new Date(dateMillis));

        if (!readDay.equals(readDate)) {
            PrefUtils.putString(AppUtils.getContext(), "read_cache_url" + accountId, "");
            PrefUtils.putInt(AppUtils.getContext(), "read_count" + accountId, 0);
        }

        PrefUtils.putString(AppUtils.getContext(), "read_date", readDay);

        String newsUrlCache = PrefUtils.getString(AppUtils.getContext(), "read_cache_url" + accountId,
                "");
        int readCount = PrefUtils.getInt(AppUtils.getContext(), "read_count" + accountId, 0);
        // The list holds each URL wrapped in bars, for example "|u1||u2|"; searching for "|u|"
        // with both bars keeps one URL from matching as a prefix of another.
        if (TextUtils.isEmpty(newsUrlCache)) {
            PrefUtils.putString(AppUtils.getContext(), "read_cache_url" + accountId, "|"
                    + newsUrl + "|");
        } else {
            if (newsUrlCache.contains("|" + newsUrl + "|")) {

                // An article already read today returns here, so it is reported only on its first
                // read.
                return;
            }

            if (urlCacheBuffer == null) {
                urlCacheBuffer = new StringBuffer();
            }

            urlCacheBuffer.delete(0, urlCacheBuffer.length());
            urlCacheBuffer.append(newsUrlCache).append("|" + newsUrl + "|");

            PrefUtils.putString(AppUtils.getContext(), "read_cache_url" + accountId, urlCacheBuffer.toString());
        }

        // The read report is sent only while the stored count is 15 or less.
        if (readCount <= 15) {
            TrackingClient.reportAccId(AppUrls.readNewsUrl);
        }
    }

    @Override
    protected void update(Object value) {
        super.update(value);
        // The value must be an Integer: -11 refreshes the night or day styling including the page
        // colours, and 10 reapplies the WebView settings, such as text size, and reloads.
        int notify = (Integer) value;

        if (notify == -11) {
            updateNightView(true);
        } else if (notify == 10) {
            if (mainWebView != null) {
                configWebSettings(mainWebView);
                mainWebView.reload();
            }
        }
    }

    private void initDeviceInfo() {
        packageName = getPackageName();
        connType = NetworkUtil.getNetworkType(AppUtils.getContext());
        deviceModel = NetworkUtil.getDeviceModel();
        androidId = NetworkUtil.getAndroidId(AppUtils.getContext());
        wifiMac = NetworkUtil.getWifiMac(AppUtils.getContext());
        // Density comes from the application and is sent in the URL as a float string.
        density = BaseApplication.screenDensity;
        carrier = NetworkUtil.getCarrier(NewsDetailActivity.this);
    }

    @SuppressLint("NewApi")
    private void initWebViews() {
        // The WebView is created in code; the container is emptied first so reload does not stack
        // a second WebView beside the old one.
        mainWebView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        webContainer.removeAllViews();
        webContainer.addView(mainWebView, params);

        loginWebView = (WebView) findViewById(R.id.wb_login);

        // Below 17 every public method of the bridge, getClass included, is open to the page's script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mainWebView.addJavascriptInterface(new JavascriptInterface(), "imagelistner");
        }

        // Both WebViews share the same settings; the webSettings field ends up referring to the
        // one configured last.
        configWebSettings(mainWebView);
        configWebSettings(loginWebView);

        // Each fresh load starts as successful but not yet loaded, so the favorite controls stay
        // hidden until updateLoadState runs.
        loadSuccess = true;
        pageLoaded = false;

        // The static flag makes this run once per process: the first article opened clears session
        // cookies, the WebView cache and history.
        if (BaseApplication.isFirstArticleOpen) {
            BaseApplication.isFirstArticleOpen = false;
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            mainWebView.clearCache(true);
            mainWebView.clearHistory();
        }

        // Remembered so shouldOverrideUrlLoading can tell whether the page being left is a site
        // page.
        lastLoadedUrl = newsUrl;
        if (NetworkUtil.isNetworkAvailable(this)) {
            mainWebView.loadUrl(newsUrl); // 详情页
        } else {
            // Offline, the cached file keyed by the query-less URL is shown instead.
            loadCachedPage(plainUrl, mainWebView);
        }

        // onBackPressed compares this with loginWebView to decide whether back closes the login
        // page or navigates the article.
        currentWebView = mainWebView;

        mainWebView.setWebChromeClient(new WebViewChromeClient());
        mainWebView.setWebViewClient(new DetailWebViewClient());

        loginWebView.setWebChromeClient(new WebViewChromeClient());
        loginWebView.setWebViewClient(new DetailWebViewClient());
    }

    /**
     * configure webview
     *
     * @param webView 需要配置的WebView
     */
    @SuppressLint("NewApi")
    private void configWebSettings(WebView webView) {

        // The field is overwritten on every call, so applyTextSize acts on the settings of the
        // last WebView configured.
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Cache mode is chosen from network state at configure time: online uses normal loading,
        // offline prefers cached content.
        if (NetworkUtil.isNetworkAvailable(NewsDetailActivity.this))
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 开启 Application Caches 功能
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);

        String dbPath = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setDatabasePath(dbPath);

        // The stored text size wins, falling back to the current global value, and is applied as a
        // zoom percentage.
        AppUtils.textSize = PrefUtils.getInt(AppUtils.getContext(), "text_size",
                AppUtils.textSize);

        applyTextSize(AppUtils.textSize);

    }

    // Prepares the share flow: reads the login account, builds shareUrl, then shows either a login
    // prompt or the share dialog, and marks the favorite state for refresh on resume.
    final void loadDetailPage() {
        String fromType = null;
        accountId = null;
        account = null;
        refreshFavoriteOnResume = true;
        AccountManager accountManager = AccountManager
                .getInstance(NewsDetailActivity.this);
        LoginInfo loginInfo = accountManager
                .getCurrentLoginInfo(NewsDetailActivity.this);
        if (accountManager.isOnLine()) {
            accountId = loginInfo.getAccid();
            account = loginInfo.getAccount();
        }

        // pageUrl is newsUrl without its query, for example "a.html?ver=3" gives "a.html".
        if (!TextUtils.isEmpty(newsUrl) && newsUrl.contains("?")) {
            pageUrl = newsUrl.substring(0, newsUrl.indexOf("?"));
        } else {
            pageUrl = newsUrl;
        }

        // fromType is "notify" for notification launches or an empty type, and otherwise stays
        // null, which is written into the URL as the text null.
        if (!TextUtils.isEmpty(notifyValue)) {
            fromType = "notify";
        } else if (TextUtils.isEmpty(newsType)) {
            fromType = "notify";
        }

        shareUrl = pageUrl + "?ttaccid=" + accountId + "&apptypeid="
                + AppUrls.appPrefix + "&fr=" + fromType;

        // Test users, and one specific article, share the full decorated URL with the
        // application's share tag appended instead of the short form.
        if (isTestUser
                || newsUrl
                .startsWith("http://mini.news-host.example/mobile/151211060730721.html")) {
            shareUrl = newsUrl + "&tag=" + BaseApplication.shareUrlTag;
        }

        promptOrShare();

        // The share layout is made visible after the dialog decision, whichever dialog was shown.
        shareLayout.setVisibility(View.VISIBLE);

    }

    private boolean showLoginPromptIfNeeded() {
        // Returns true only when a dialog was shown, so promptOrShare skips the share dialog;
        // online users always get false. The login prompt has priority over the integral prompt.
        boolean isLogin = AccountManager.getInstance(this).isOnLine();
        if (!isLogin) {
            if (showFirstLoginDialog()) {
                return true;
            } else {
                if (showFirstIntegralDialog()) {
                    return true;
                }
            }
        }
        return false;
    }

    final void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, loginRequestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the login request, including a cancel, opens the share dialog.
        if (requestCode == loginRequestCode) {
            showShareDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 首次用户登录提示
     */
    private boolean showFirstLoginDialog() {

        AppStateManager appStateManager = AppStateManager
                .getInstance(getApplicationContext());

        // One-time flag kept by AppStateManager; clearing it before showing makes the login prompt
        // appear once.
        if (appStateManager.isFirstLoginPrompt()) {
            appStateManager.setFirstLoginPrompt(false);
            ConfirmDialog loginDialog = new ConfirmDialog(this);
            loginDialog.setOnConfirmListener(new NewsLoginListener(this));
            loginDialog.show();

            Log.d(logTag, "showFirstLogin true");
            return true;
        } else {
            Log.d(logTag, "showFirstLogin false");
            return false;
        }

    }

    private boolean showFirstIntegralDialog() {

        int shareCount = PrefUtils.getInt(AppUtils.getContext(), "share_success_count", 0);

        // The integral prompt needs at least 5 recorded successful shares and then also shows only
        // once.
        if (shareCount >= 5) {
            AppStateManager appStateManager = AppStateManager
                    .getInstance(getApplicationContext());

            if (appStateManager.isFirstIntegralPrompt()) {
                appStateManager.setFirstIntegralPrompt(false);
                ConfirmDialog loginDialog = new ConfirmDialog(this);
                loginDialog.setOnConfirmListener(new IntegralPromptListener(this));
                loginDialog.show();

                Log.d(logTag, "showFirstIntegralThreshold true");
                return true;
            } else {
                Log.d(logTag, "showFirstIntegralThreshold false");
                return false;
            }
        } else {
            return false;
        }

    }

    // Callback handed to every share dialog; shares reported through it feed incrementShareCount
    // and recordShare.
    ShareCompleteImpl shareCallback = new ShareCompleteHandler(this);

    final void showShareDialog() {

        // The share pad takes the page title as text, shareUrl as both title link and target, and
        // shareImageUrl, which the bridge may have replaced with the page's first image.
        CustomShare sharePad = new CustomShare(this, "share",
                shareCallback);
        sharePad.setTitle(getString(R.string.app_name));
        sharePad.setTitleUrl(shareUrl);
        sharePad.setText(pageTitle);
        sharePad.setImageUrl(shareImageUrl);
        sharePad.setImagePath(shareImageUrl);
        sharePad.setDefaultShareType();
        sharePad.setUrl(shareUrl);
        sharePad.setFrom(0);
        WeChatLogin wxLogin = WeChatLogin
                .getInstance(this);
        Tencent qqLogin = QQLoginActivity
                .getTencent(this);

        boolean showWechat, showCircleFriends;

        // Both WeChat options appear only when the app reports WeChat installed, and both QQ
        // options only when single sign-on is supported.
        showWechat = showCircleFriends = wxLogin.isInstalled();
        boolean showQQ = qqLogin.isSupportSSOLogin(this),
                showQZone = showQQ;

        sharePad.show(showQQ, showQZone, showWechat,
                showCircleFriends, true, true);
    }

    private void promptOrShare() {
        if (!showLoginPromptIfNeeded()) {
            showShareDialog();
        }
    }

    final void incrementShareCount() {
        final String sharedCount = "share_success_count";
        // Counter read by showFirstIntegralDialog; after the fifth increment an offline user
        // reaching share sees the integral prompt.
        int shareCount = PrefUtils.getInt(AppUtils.getContext(), sharedCount, 0);

        shareCount++;

        PrefUtils.putInt(AppUtils.getContext(), sharedCount, shareCount);

        Log.d(logTag, "all shareCount = " + shareCount);
    }

    protected void recordShare(String channel) {
        // Online users trigger a first-share request once per account, guarded by a per-account
        // preference flag, plus a share request each time; the channel request is always sent.
        AccountManager accountManager = AccountManager
                .getInstance(getApplicationContext());
        if (accountManager.isOnLine()) {
            LoginInfo loginInfo = accountManager
                    .getCurrentLoginInfo(getApplicationContext());

            if (PrefUtils.getBoolean(AppUtils.getContext(), "is_first_share" + loginInfo.getAccid(),
                    true)) {
                PrefUtils.putBoolean(AppUtils.getContext(), "is_first_share" + loginInfo.getAccid(),
                        false);
                TrackingClient.sendPlainGet(AccountParams
                        .buildEncodedParams(PointUrls.firstShareUrl));
            }
            TrackingClient.sendPlainGet(AccountParams
                    .buildEncodedParams(PointUrls.shareUrl));
        }
        TrackingClient.sendEncodedGet(channel);
    }

    protected String toShareChannel(String platform) {
        // Maps the share platform name to the channel label sent with the share event; any other
        // name becomes "UnKnow".
        if ("QQ".equals(platform))
            return "QQ";
        else if ("QZone".equals(platform))
            return "QQZone";
        else if ("WechatMoments".equals(platform))
            return "weChatZone";
        else if ("Wechat".equals(platform))
            return "weChat";
        else
            return "UnKnow";
    }

    @SuppressLint("NewApi")
    public void applyTextSize(int tgtSize) {

        // Returns quietly until configWebSettings has stored a settings object.
        if (webSettings == null)
            return;

        // setTextZoom exists from API 14; the four sizes map to 90, 95, 103 and 110 percent, and
        // any other value gets 95.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (tgtSize == AppUtils.textSizeSmall) {
                webSettings.setTextZoom(90);
            } else if (tgtSize == AppUtils.textSizeNormal) {
                webSettings.setTextZoom(95);
            } else if (tgtSize == AppUtils.textSizeLarge) {
                webSettings.setTextZoom(103);
            } else if (tgtSize == AppUtils.textSizeHuge) {
                webSettings.setTextZoom(110);
            } else {
                webSettings.setTextZoom(95);
            }
        }
    }

    private void bindViews() {

        titleView = (TextView) findViewById(R.id.title);
        slidingView = findViewById(R.id.sildingFinishLayout);

        progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

        webContainer = (LinearLayout) findViewById(R.id.webcontent);

        shareLayout = (LinearLayout) findViewById(R.id.ll_share);

        failLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);

        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_not_network);

        backButton = (ImageView) findViewById(R.id.back);

        notifyView = (RelativeLayout) findViewById(R.id.notify_view);

        notifyText = (TextView) findViewById(R.id.notify_view_text);

        shareButton = findViewById(R.id.ib_titlebar_share);

        bonusIcon = (ImageView) findViewById(R.id.iv_getbonus);

        shareLogo = (ImageView) findViewById(R.id.iv_share_logo);

        favoriteButton = (ImageView) findViewById(R.id.iv_titlebar_favorite);

        configButton = (ImageView) findViewById(R.id.iv_titlebar_config);

        shadeView = findViewById(R.id.ll_shade);

        refreshIcon = (ImageView) findViewById(R.id.iv_word);

        titleBar = findViewById(R.id.title_bar);

        nightView = findViewById(R.id.view_night);

        // The progress bar starts visible and is hidden by onPageFinished or onReceivedError.
        progressBar.setVisibility(View.VISIBLE);

        // Passing false means the day page colours are not forced here; on the first call
        // mainWebView is still null, so applyWebNightStyle does nothing.
        updateNightView(false);

        // Offline, a network error tip is scheduled even though initWebViews still falls back to
        // the cached page.
        if (!NetworkUtil.isNetworkAvailable(AppUtils.getContext())) {
            postRetryLoad();
        }

        if (pageTypeAd.equals(newsType)) {

            hideTopBar();

        }

        backButton.setOnClickListener(new NewsBackClickListener(this));

        shareButton.setOnClickListener(new NewsShareClickListener(this));

        configButton.setOnClickListener(new NewsActionClickListener(
                this));

        failLayout.setOnClickListener(new NewsDetailActionClickListener(
                this));

        noNetworkLayout.setOnClickListener(new NewsRetryClickListener(this));

        favoriteButton.setOnClickListener(new NewsDetailCollectClickListener(this));

        // The same layout is both the slide listener's host and its touch view; updateSlideLock
        // later switches sliding on and off.
        slidingLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        slidingLayout
                .setOnSildingFinishListener(new NewsSlidingFinishListener(
                        this));
        slidingLayout.setTouchView(slidingLayout);
    }

    final void showOptionsDialog() {

        // A new builder is created on each call, so the dialog reflects current settings.
        optionsDialog = new ArticleOptionsDialogBuilder(this);
        optionsDialog.create().show();

    }

    /**
     * 更新夜间/日间模式
     *
     * @param statusBar 日间模式下是否重设网页样式
     */
    public void updateNightView(boolean statusBar) {
        Log.e("tag", "loading updateNightView");
        if (BaseApplication.isNightMode) {
            nightView.setVisibility(View.VISIBLE);
            slidingView.setBackgroundResource(R.color.main_red_night);
            titleBar.setBackgroundResource(R.color.main_red_night);
            progressBar.setProgressDrawable(AppUtils
                    .getDrawable(R.drawable.progressbar_drawable_night));
            failLayout.setBackgroundResource(R.color.bg_news_night);
            noNetworkLayout.setBackgroundResource(R.color.bg_news_night);
            bonusIcon.setImageResource(R.drawable.ic_getbonus_night);
            shareLogo.setImageResource(R.drawable.night_share);
            refreshIcon.setImageResource(R.drawable.night_refresh);
            shadeView.setBackgroundResource(R.color.bg_news_night);
            // Night mode dims the title bar icons to 40% opacity; day mode restores full opacity.
            setViewsAlpha(0.4f);

        } else {
            nightView.setVisibility(View.GONE);
            slidingView.setBackgroundResource(R.color.bg_news_day);
            titleBar.setBackgroundResource(R.color.main_red_day);
            progressBar.setProgressDrawable(AppUtils
                    .getDrawable(R.drawable.progressbar_drawable));
            failLayout.setBackgroundResource(R.color.bg_news_day);
            noNetworkLayout.setBackgroundResource(R.color.bg_news_day);
            bonusIcon.setImageResource(R.drawable.ic_getbonus);
            shareLogo.setImageResource(R.drawable.share);
            refreshIcon.setImageResource(R.drawable.detail_loading);
            shadeView.setBackgroundResource(R.color.bg_news_day);
            setViewsAlpha(1f);
        }

        // Called in both modes so the status bar follows the new colours.
        AppUtils.applyStatusBar(this);

        applyWebNightStyle(statusBar);

    }

    // Uses the compatibility helper so alpha also works on versions without View.setAlpha.
    private void setViewsAlpha(float alpha) {
        com.nineoldandroids.view.ViewHelper.setAlpha(bonusIcon, alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(configButton, alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(favoriteButton, alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(shareLogo, alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(backButton, alpha);
    }

    private void setupTopBar() {

        // Ad pages never show the top bar; other pages show it only while isFavoriteVisible holds.
        if (!pageTypeAd.equals(newsType)) {
            showTopBar();
            updateTopBarVisibility();
        } else {
            hideTopBar();
        }
    }

    /**
     * 从网页获取页面的主题
     *
     * @return 去掉后缀的页面标题
     */
    private String getPageTitle() {
        String title = null;
        try {
            // Wrapped in try because mainWebView can still be null when this runs from
            // readIntentExtras; the fixed suffix is removed from titles that contain it.
            title = mainWebView.getTitle();
            if (title == null) {
                title = null;
            } else {
                if (title.indexOf("_SampleNews") != -1) {
                    title = title.replace("_SampleNews", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    private boolean isFavoriteVisible() {
        // Favorite controls need a finished and successful load, a non-ad page, the login WebView
        // hidden and the main WebView at the first page of its history.
        return pageLoaded && loadSuccess && !pageTypeAd.equals(newsType)
                && !loginWebView.isShown() && !mainWebView.canGoBack();
    }

    private void updateFavoriteIcon() {

        // Shows the top bar unconditionally and then sets the favorite icon from
        // FavoritesManager's current state for newsInfo.
        showTopBar();

        boolean isFavorite = FavoritesManager.getInstance().isFavorite(
                newsInfo);
        if (isFavorite) {
            favoriteButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.favorite_yes));

        } else {

            favoriteButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.favorite_no));
        }

    }

    private void updateTopBarVisibility() {

        if (!isFavoriteVisible()) {
            hideTopBar();
        } else {

            updateFavoriteIcon();

        }

    }

    private void hideTopBar() {
        favoriteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        configButton.setVisibility(View.GONE);
    }

    final void toggleFavorite() {

        // The favorite identity is the query-less URL, so the same article opened with different
        // parameters matches the same entry.
        String pageTopic = plainUrl;
        if (newsInfo == null) {
            newsInfo = buildNewsInfo(pageTopic);
        }
        // The favorite state is read before the topic is refreshed; the state decides whether this
        // call adds or removes.
        boolean isFavorite = FavoritesManager.getInstance().isFavorite(
                newsInfo);

        if (newsInfo != null) {
            newsInfo.setTopic(getPageTitle());
        }
        // One progress dialog is reused across calls; both callbacks dismiss it through this
        // field.
        if (progressDialog == null) {
            progressDialog = WProgressDialog
                    .createDialog(NewsDetailActivity.this);
        }
        progressDialog.show();

        if (!isFavorite) {
            ReportHelper.report("NewsFavorite", null);
            FavoritesManager.getInstance().addFavorite(newsInfo,
                    new AddFavoriteCallback(NewsDetailActivity.this,
                            progressDialog));
        } else {
            ReportHelper.report("NewsCancel", null);
            FavoritesManager.getInstance().removeFavorite(newsInfo,
                    new RemoveFavoriteCallback(NewsDetailActivity.this,
                            progressDialog));
        }
    }

    // Result handler for adding a favorite; the result object must be a Boolean, and a false
    // result falls through to DialogCallback's default handling.
    class AddFavoriteCallback extends DialogCallback {

        public AddFavoriteCallback(Context context, Dialog progressDialog) {
            super(context, progressDialog);
        }

        @Override
        public boolean OnSucess(Object obj) {

            boolean handled = false;
            boolean succeed = (Boolean) obj;
            NewsDetailActivity.this.progressDialog.dismiss();
            if (succeed) {
                MToast.showToast(NewsDetailActivity.this, "收藏成功",
                        Toast.LENGTH_SHORT, true);

                // On success the icon is refreshed so the top bar shows the new favorite state.
                updateFavoriteIcon();
                handled = true;
            } else {

                MToast.showToast(NewsDetailActivity.this, "收藏失败",
                        Toast.LENGTH_SHORT, true);

                handled = super.OnSucess(obj);
            }

            return handled;
        }

        @Override
        public boolean onError(int code) {
            NewsDetailActivity.this.progressDialog.dismiss();
            return super.onError(code);
        }

    }

    // Result handler for removing a favorite; it toasts through the inherited context and on
    // failure calls DialogCallback's no-argument OnSucess.
    class RemoveFavoriteCallback extends DialogCallback {

        public RemoveFavoriteCallback(Context context, Dialog progressDialog) {
            super(context, progressDialog);
        }

        @Override
        public boolean OnSucess(Object obj) {

            boolean handled = false;
            boolean succeed = (Boolean) obj;
            NewsDetailActivity.this.progressDialog.dismiss();
            if (succeed) {
                MToast.showToast(context, "取消收藏成功", Toast.LENGTH_SHORT);

                updateFavoriteIcon();
                handled = true;
            } else {

                MToast.showToast(context, "取消收藏失败",
                        Toast.LENGTH_SHORT);

                handled = super.OnSucess();
            }

            return handled;

        }

        @Override
        public boolean onError(int code) {
            NewsDetailActivity.this.progressDialog.dismiss();
            return super.onError(code);
        }

    }

    public void reload() {
        // Offline, only the retry tip is scheduled. Online, the onCreate steps run again except
        // theme, guide and handler: the intent is re-read, so newsUrl gets a fresh time parameter,
        // listeners are rebound and a new WebView replaces the old one in the container.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (mainWebView != null) {
                loadSuccess = true;
                updateLoadState(mainWebView);

                readIntentExtras();
                recordNewsId();
                bindViews();
                initWebViews();

                setupTopBar();

            }
        } else {
            postRetryLoad();
        }
    }

    private void postRetryLoad() {
        // The network error tip runs 200 ms later on the main thread's handler.
        new Handler().postDelayed(new NetworkErrorTip(
                this), 200);
    }

    @Override
    public void onBackPressed() {

        // Resetting the shared counter lets onLoadResource open an ad page again.
        redirectCount = 0;

        // When the login page is showing, back hides and blanks it and returns to the article
        // without leaving the activity.
        if (currentWebView == loginWebView) {
            loginWebView.stopLoading();
            loginWebView.setVisibility(View.GONE);
            loginWebView.loadUrl("");

            currentWebView = mainWebView;
            mainWebView.setVisibility(View.VISIBLE);

            showTopBar();

            loadSuccess = true;

            lastLoadedUrl = newsUrl;

            updateLoadState(mainWebView);

        } else {
            // Article pages step back through the main WebView's history; ad pages always leave
            // the activity.
            if (mainWebView.canGoBack() && !pageTypeAd.equals(newsType)) {
                mainWebView.goBack();
            } else {

                // pushCount is read before the decrement. For example a stored 1 becomes 0 and,
                // with pushCount 1, a notification launch without a running app goes to
                // WelcomeActivity; a stored 3 becomes 2 and back simply closes the page.
                int pushCount = PrefUtils.getInt(AppUtils.getContext(),
                        "is_first_open_notify", 0);

                if (!BaseApplication.isAppStarted
                        && "notify".equals(newsType)) {
                    int remainCount = PrefUtils
                            .getInt(AppUtils.getContext(), "is_first_open_notify", 0);
                    remainCount--;
                    if (remainCount <= 0) {
                        PrefUtils
                                .putInt(AppUtils.getContext(), "is_first_open_notify", 0);
                    } else {
                        PrefUtils.putInt(AppUtils.getContext(), "is_first_open_notify",
                                remainCount);

                    }
                }

                if (!BaseApplication.isAppStarted
                        && "notify".equals(newsType)
                        && pushCount <= 1) {
                    Intent startMainActivity = new Intent(
                            NewsDetailActivity.this, WelcomeActivity.class);
                    // finish is called before starting WelcomeActivity, and super.onBackPressed
                    // below still runs afterwards.
                    finish();
                    startActivity(startMainActivity);

                }

                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                super.onBackPressed();
            }
        }

    }

    private void showTopBar() {
        shareButton.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.VISIBLE);
        configButton.setVisibility(View.VISIBLE);
    }

    private void updateSlideLock() {
        // Slide-to-finish is disabled while a non-ad article has history, so a swipe does not
        // close the activity mid-navigation.
        if (mainWebView.canGoBack()) {
            if (!pageTypeAd.equals(newsType)) {
                slidingLayout.setAllowSlide(false);
            } else {
                slidingLayout.setAllowSlide(true);
            }
        } else {
            slidingLayout.setAllowSlide(true);
        }
    }

    public void updateLoadState(WebView view) {

        updateSlideLock();

        // A failed load shows the generic failure layout when the network is up and the no-network
        // layout when it is down; success hides both and marks the page loaded.
        if (!loadSuccess) {

            if (NetworkUtil.isNetworkAvailable(this)) {

                noNetworkLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);

            } else {
                failLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);

            }

        } else {
            noNetworkLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            pageLoaded = true;
        }

        // Runs after pageLoaded may have changed, so the top bar reflects the new state.
        updateTopBarVisibility();

    }

    private TopNewsInfo buildNewsInfo(String topic) {
        // Builds a favorite record for a page with no pending news: text-only, no thumbnail size,
        // dated now in minute precision, titled from the WebView.
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setUrl(topic);
        topNewsInfo.setIspicnews(0);
        topNewsInfo.setMiniimg_size(0);
        long timeMillis = System.currentTimeMillis();
        topNewsInfo.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(timeMillis)));
        topNewsInfo.setTopic(getPageTitle());
        return topNewsInfo;
    }

    class WebViewChromeClient extends WebChromeClient {
        /**
         * Explicit reference to the activity kept alongside the inner class's implicit one.
         */
        final NewsDetailActivity activity = NewsDetailActivity.this;

        private View loadingView;
        private FrameLayout videoContainer;
        View customView;
        WebChromeClient.CustomViewCallback customViewCallback;

        private WebViewChromeClient() {
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Landscape is requested and the article hidden before the check below, so a second
            // call while a video is already shown still applies both and immediately releases the
            // new view.
            NewsDetailActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mainWebView.setVisibility(View.GONE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video container takes the full display size and is brought in front of the
            // article.
            int videoWidth = getWindowManager().getDefaultDisplay().getWidth();
            int videoHeight = getWindowManager().getDefaultDisplay()
                    .getHeight();
            videoContainer = (FrameLayout) findViewById(R.id.video_view);
            videoContainer.bringToFront();
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    videoWidth, videoHeight);
            videoContainer.setLayoutParams(rp);

            videoContainer.addView(view, new LinearLayout.LayoutParams(
                    videoWidth, videoHeight));
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and reused for every video.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(NewsDetailActivity.this);
                loadingView = inflater.inflate(R.layout.layout_progress,
                        null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            // Only acts when a video is showing: restores portrait, removes the video view,
            // notifies its callback and shows the article again.
            if (customView != null) {
                NewsDetailActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                mainWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress >= 80) {
                stillLoading = false;
            }

            // Night or day colours are reapplied on every progress event, since the page body may
            // be replaced while loading.
            applyWebNightStyle(false);

            if (newProgress > 50) {
                shadeView.setVisibility(View.GONE);

            }

            // Past 50% the gallery scripts are injected once; the flag keeps later progress events
            // from injecting again.
            if (newProgress > 50 && !galleryInjected) {
                injectGalleryScripts();

                if (useCache) {
                }

            }

            // Progress 100 is skipped here; onPageFinished hides the bar instead.
            if (newProgress != 100) {

                if (newProgress >= loadProgress) {
                    loadProgress = newProgress;
                    // Progress is scaled by 1.2 so the bar fills early; for example 60 shows 72
                    // and 90 gives 108, which the ProgressBar clamps to its maximum.
                    int realProgress = (int) (newProgress * 1.2);

                    if (realProgress >= 100 && newProgress >= 100) {
                        realProgress -= 5;
                    }

                    progressBar.setProgress(realProgress);

                }
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            pageTitle = title;

            // The history task is queued before stripTitleSuffix runs.
            ThreadPoolHolder.getInstance().execute(
                    new SaveHistoryTask(this));

            stripTitleSuffix();

            // The WebView's own error pages carry one of these two titles; they do not refresh the
            // favorite icon or fetch an image.
            boolean notFound = "找不到网页".equals(title)
                    || "Webpage not available".equalsIgnoreCase(title);

            if (view != loginWebView && !pageTypeAd.equals(newsType) && !notFound) {

                updateFavoriteIcon();

                fetchImageUrl();

            }

        }

    }

    private void stripTitleSuffix() {
        // Needs a non-null pageTitle; it is only called right after onReceivedTitle assigns it.
        if (pageTitle.indexOf("_SampleNews") != -1) {
            pageTitle = pageTitle.replace("_SampleNews", "");
        }
    }

    @SuppressLint("NewApi")
    private void fetchImageUrl() {
        // Sends the src of the page's first img element to the bridge method getImage, which
        // stores it as shareImageUrl; a page with no image throws in the script and leaves the
        // value unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mainWebView
                    .evaluateJavascript(
                            "javascript:(function(){"
                                    + "var objs = document.getElementsByTagName('img');"
                                    + "var imgurl=objs[0].src;"
                                    + " window.imagelistner.getImage(imgurl); " + " })()",
                            new ImageUrlCallback(this));
        } else {

            StringBuilder jsBuilder = new StringBuilder();
            jsBuilder
                    .append("javascript:(")
                    .append("function(){")
                    .append("var objs = document.getElementsByTagName('img');")
                    .append("var imgurl=objs[0].src;")
                    .append(" window.imagelistner.getImage(imgurl); ")
                    .append(" })()");

            mainWebView.loadUrl(jsBuilder.toString());
        }
    }

    @SuppressLint("NewApi")
    private void injectGalleryScripts() {

        // Set first so that onProgressChanged does not run this again while the scripts are still
        // being queued.
        galleryInjected = true;

        // Clears the class of the first gallery element so the page's own gallery behaviour no
        // longer applies.
        String stopA = "javascript:(" + "function stopA()"
                + "{var gallery = document.getElementsByClassName('my-simple-gallery') ;"
                + "gallery[0].className=' ' ;" + "}" + ")()";

        // Gives the first child of each image wrapper an id equal to its index and a click handler
        // that calls showImageGallery with it, which becomes the handler message.
        String assignCB = "javascript:(" + "function assignImageClickAction()"
                + "{var imgs=document.getElementsByClassName('myimgs');" + "var length=imgs.length;"
                + "for(var i=0;i<length;i++){imgs[i].onclick='return false';  "
                + "var img=imgs[i].firstChild;  " + "img.id = i; " + " img.onclick=function(){" + "var clickId = this.id ;"
                + "\twindow.imagelistner.showImageGallery(clickId);" + "\t" + "} " + "}}" + ")()";

        // Builds one record per figure as alt#_#src#_#width#_#height followed by @_@, with a blank
        // alt when no caption element exists, and passes the string to getImageInfo.
        String getImages = "javascript:(" + "function getElements()"
                + "{  var sb = '' ; var figureTag=document.getElementsByTagName('figure'); " + "for(var i = 0;i<figureTag.length;i++){"
                + "\tvar imgAlts =  figureTag[i].getElementsByClassName('noclick') ; " +
                "\tvar imgAlt =' ' ; if(imgAlts.length>=1){imgAltTag = imgAlts[0].getElementsByTagName('p') ; imgAlt = imgAltTag[0].innerHTML ;};"
                + "\t  var imgTag = figureTag[i].getElementsByTagName('img') ;" +
                "\t  var imgSrc = imgTag[0].src ;var imgwidth = imgTag[0].width ;var imgheight = imgTag[0].height ;var msg = imgAlt+'#_#'+imgSrc+'#_#'+imgwidth+'#_#'+imgheight+'@_@' ;sb = sb+msg ;"
                + "}window.imagelistner.getImageInfo(sb); }" + ")()";

        // Removes the first pswp element from the page.
        String psWP = "javascript:(" + "function removePSWP()"
                + "{var pswps=document.getElementsByClassName('pswp') ;var pswp = pswps[0] ;" + "pswp.parentNode.removeChild(pswp);}" + ")()";

        if (mainWebView != null) {
            // Scripts run in this order: collect image info, clear the gallery class, wire image
            // clicks, then remove the pswp element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainWebView.evaluateJavascript(getImages, new ScriptResultCallback(this));
                mainWebView.evaluateJavascript(stopA, new GalleryStyleCallback(this));
                mainWebView.evaluateJavascript(assignCB, new ImageClickCallback(this));

                mainWebView.evaluateJavascript(psWP, new PswpRemoveCallback(this));

            } else {
                mainWebView.loadUrl(getImages);
                mainWebView.loadUrl(stopA);
                mainWebView.loadUrl(assignCB);
                mainWebView.loadUrl(psWP);
            }
        }
    }

    public void applyWebNightStyle(boolean statusBarNightMode) {
        if (mainWebView != null) {
            // Night mode always recolours the page body to light grey text on a near-black
            // background; day colours are written only when the caller asks, as update does after
            // a mode switch.
            if (BaseApplication.isNightMode) {
                mainWebView
                        .loadUrl("javascript:(function(){document.getElementsByTagName('body')[0].style.webkitTextFillColor= '#aaaaaa';document.getElementsByTagName('body')[0].style.background='#151515';})()");
            } else if (statusBarNightMode) {
                mainWebView
                        .loadUrl("javascript:(function(){document.getElementsByTagName('body')[0].style.webkitTextFillColor= '#000000';document.getElementsByTagName('body')[0].style.background='#f8f8f8';})()");
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {

            // The WebView is detached from its container and stopped before destroy; the try block
            // ignores any failure, for example from fields that are already null.
            webContainer.removeAllViews();
            mainWebView.setVisibility(View.GONE);
            mainWebView.stopLoading();

            mainWebView.removeAllViews();
            mainWebView.destroy();

            mainWebView = null;
            webContainer = null;

        } catch (Exception e) {
            // ignore
        }

        ActionLogger.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mainWebView != null) {
            // Saves and restores the main WebView's back stack and state with the activity.
            mainWebView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mainWebView != null) {
            mainWebView.restoreState(savedInstanceState);
        }
    }

    // Bridge object exposed to page scripts as imagelistner; its annotated methods run on the
    // WebView's bridge thread, not the main thread.
    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void getImageInfo(String info) {
            imageList.clear();
            // For example "cap#_#pic.jpg#_#300#_#200@_@" yields one Image named cap, src pic.jpg,
            // width 300, height 200. The first record's src becomes the share image; a record with
            // fewer than four parts or a non-numeric size is skipped by the catch.
            if (info.contains("@_@")) {
                String[] strs = info.split("@_@");

                for (int i = 0; i < strs.length; i++) {
                    String str = strs[i];
                    if (str.contains("#_#")) {
                        try {
                            String[] parts = str.split("#_#");

                            String imgname = parts[0];

                            String src = parts[1];

                            if (i == 0) {
                                shareImageUrl = src;
                            }

                            int width = Integer.parseInt(parts[2]);
                            int height = Integer.parseInt(parts[3]);

                            Image image = new Image();
                            image.setImgname(imgname);
                            image.setSrc(src);
                            image.setImgheight(height);
                            image.setImgwidth(width);

                            imageList.add(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }

        @android.webkit.JavascriptInterface
        public void getImage(String url) {
            shareImageUrl = url;
        }

        @android.webkit.JavascriptInterface
        public void showImageGallery(String selectIndex) {
            // The index set as the element id by the click script becomes the message's what
            // value.
            imageHandler.sendEmptyMessage(Integer.parseInt(selectIndex));

        }
    }

    public void recordCurrentPage() {

        // Site URLs are recorded without their query along with the page type; any other URL is
        // recorded as "other".
        if (newsUrl.contains("http://mini.news-host.example")) {
            if (!TextUtils.isEmpty(newsUrl) && newsUrl.contains("?")) {
                BaseApplication.currentPage = newsUrl.substring(0,
                        newsUrl.indexOf("?"));
                BaseApplication.currentPageType = newsType;
            } else {
                BaseApplication.currentPage = newsUrl;
                BaseApplication.currentPageType = newsType;
            }
        } else {

            BaseApplication.currentPage = "other";
            BaseApplication.currentPageType = "other";
        }

    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            // A resource from one of these ad hosts stops the current load and opens it in a new
            // ad-type instance, only while the shared redirectCount is 0.
            if ((url.startsWith("http://cpro.baidu.com/") || url.startsWith("http://re.m.taobao.com/"))
                    || url.startsWith("http://srd.simba.taobao.com/")) {
                if (redirectCount == 0) {
                    view.stopLoading();
                    Intent intent = new Intent(AppUtils.getContext(), NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("type", pageTypeAd);
                    intent.putExtra("topnewsinfo", bundle);
                    startActivity(intent);
                    redirectCount++;
                }

            }

            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Under the WebViewClient contract, returning true keeps the WebView from loading the
            // URL and false lets it proceed; only the home-host branch leaves it true.
            boolean defaultProcess = true;

            if (url.startsWith("http://cpro.baidu.com/") || url.startsWith("http://re.m.taobao.com/") || url.startsWith("http://srd.simba.taobao.com/")) {
                defaultProcess = false;
            } else if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                view.stopLoading();
                defaultProcess = false;
            } else {
                currentUrl = url;

                boolean toHome, notAd, isDefault, needReject;

                toHome = url
                        .startsWith("http://home.news-host.example/");
                notAd = !pageTypeAd.equals(newsType);
                // A URL counts as outside the site when the current page is not an ad page and the
                // URL starts with neither site host.
                isDefault = notAd
                        && !url.startsWith("http://mini.news-host.example")
                        && !url.startsWith("http://testing.news-host.example/");

                // needReject is true unless the URL belongs to one of the listed comment or OAuth
                // login hosts.
                needReject = !url.contains("changyan.sohu.com")
                        && !url.contains("plus.sohu.com")
                        && !url.contains("api.weibo.com")
                        && !url.contains("graph.qq.com/oauth")
                        && !url.contains("xui.ptlogin2.qq.com")
                        && !url.contains("graph.renren.com/oauth");

                if (toHome) {

                    // Without a running app, the home link goes through WelcomeActivity; otherwise
                    // MainActivity is brought forward with CLEAR_TOP, carrying the current news
                    // type.
                    if (!BaseApplication.isAppStarted) {

                        Intent toHomePage = new Intent(
                                NewsDetailActivity.this,
                                WelcomeActivity.class);
                        finish();
                        toHomePage
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toHomePage);

                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_right);

                    } else {

                        Intent intent = new Intent(NewsDetailActivity.this,
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", newsType);
                        intent.putExtra("typeinfo", bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        NewsDetailActivity.this.finish();

                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_right);

                    }

                } else if (pageTypeAd.equals(newsType)) {
                    defaultProcess = false;
                } else if (isDefault) {

                    if (needReject) {

                        // Outside links open in a new ad-type instance with a slide transition.
                        view.stopLoading();

                        Intent intent = new Intent(AppUtils.getContext(),
                                NewsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("type", pageTypeAd);
                        intent.putExtra("topnewsinfo", bundle);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);

                        defaultProcess = false;

                    } else {

                        // Comment and login pages replace the article inside loginWebView;
                        // onBackPressed switches back.
                        lastLoadedUrl = url;

                        hideTopBar();
                        mainWebView.stopLoading();
                        mainWebView.setVisibility(View.GONE);
                        loginWebView.loadUrl(url);
                        loginWebView.setVisibility(View.VISIBLE);

                        currentWebView = loginWebView;

                        defaultProcess = false;
                    }

                } else {

                    // Site article links open a new instance with the news type; this page
                    // finishes unless the last URL it loaded was a site page, so article pages
                    // stack and other pages are replaced.
                    view.stopLoading();

                    Intent intent = new Intent(AppUtils.getContext(),
                            NewsDetailActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("imei", imei);
                    bundle.putString("ver", appVersion);
                    bundle.putString("idx", newsIndex);

                    Log.e("newsdetail", "news_url111=" + url);

                    bundle.putString("url", url);
                    bundle.putString("newType", shareUrl);
                    bundle.putString("type", pageTypeNews);
                    intent.putExtra("topnewsinfo", bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);

                    if (!lastLoadedUrl.startsWith("http://mini.news-host.example")) {
                        finish();
                    }

                    defaultProcess = false;

                }
            }

            return defaultProcess;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at both start and finish of each load.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            if (useCache) {
                injectGalleryScripts();
                removeHotNewsTitle();
            }

            String title = view.getTitle();

            // An empty title leaves the load state unchanged; a title ends the progress display
            // and resets the progress memory.
            if (!TextUtils.isEmpty(title)) {

                loadSuccess = true;
                loadProgress = 0;
                progressBar.setVisibility(View.GONE);

                if ("找不到网页".equals(title) || "Webpage not available".equalsIgnoreCase(title)) {
                    loadSuccess = false;
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);

            if (!TextUtils.isEmpty(url)) {
                // Image URLs are stopped at start so a bare image never replaces the article.
                if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
                    view.stopLoading();
                    return;
                }
            }

            if (mainWebView != null) {
                mainWebView.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error hides the progress bar and shows the failure or no-network layout
            // through updateLoadState.
            progressBar.setVisibility(View.GONE);
            loadSuccess = false;
            updateLoadState(view);
        }

    }
}
