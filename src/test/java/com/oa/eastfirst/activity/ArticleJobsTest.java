/*
 * Drives the article screen the way a user reaches it: splash, main screen, a click in the news
 * list, then NewsDetailActivity built from the intent that click started. Helpers sign in through
 * the real login screen against AppTestRunner.server(), reach the article's WebView, cut the
 * network, mark packages installed and open the share sheet. Tests act on the screen's views and
 * its WebView clients, then read results from the server, preferences, toasts and the latest
 * dialog. Static fields such as WeChatLogin.api, BaseApplication flags, CustomShare.isShareing and
 * redirectCount outlive a test, so tests that touch them set them back.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.CustomShare;
import cn.sharesdk.customshare.QQShareActivity;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.dialog.ImageShareDialog;
import com.oa.eastfirst.dialog.NewsGuideDialog;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NewsLoader;
import com.oa.eastfirst.util.PrefUtils;
import stub.server.StandInServer;

/** The article screen, opened from the news list of the app's main screen. */
@RunWith(AppTestRunner.class)
public class ArticleJobsTest {

    /**
     * One password for every account the login helper creates, so the value stored on the server
     * is the one typed in.
     */
    private static final String PASSWORD = "art12345";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Splash, main screen, then a click on the n-th article of the first channel's list. */
    static Intent openFromList(int row) {
        // With the first-open flag false the splash starts the main screen, and the intent it
        // starts is what builds MainActivity below.
        PrefUtils.putBoolean(app(), "is_app_first_open", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash starts the next screen only after a delay, so time must pass before its
        // started intent is read.
        settle(1500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        final View root = main.getWindow().getDecorView();
        // A one-element array lets the lambda keep the list it found for use after the wait.
        final ListView[] list = new ListView[1];
        waitFor("the news list", 15000, () -> (list[0] = findList(root)) != null);
        // The click makes MainActivity start the article screen; the target is checked before the
        // intent is handed back.
        list[0].performItemClick(null, row, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static NewsDetailActivity openArticle(int row) {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, openFromList(row)).setup().get();
        settle(300);
        return a;
    }

    /**
     * Depth-first search for the first shown ListView with more than three items, which skips
     * empty, short or hidden lists; it returns null until the news list has loaded, which the
     * caller polls.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 3) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Signs in through the app's login screen with a new phone account; returns its accid. */
    static String login(String phone) {
        // The account is created on the server first so the login request finds it; the returned
        // accid keys the server's points, favourites and records.
        String accid = AppTestRunner.server().createPhoneAccount(phone, PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, and isOnLine turns true only after it is
        // handled.
        waitFor("the login", 20000, () -> AccountManager.getInstance(app()).isOnLine());
        return accid;
    }

    static WebView webView(NewsDetailActivity a) {
        // The WebView is looked up each time as the first child of R.id.webcontent, because the
        // retry in the load-error test gives a WebView that is read again through this helper.
        return (WebView) ((ViewGroup) a.findViewById(R.id.webcontent)).getChildAt(0);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how these tests make the app see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // WeChatLogin.api is cleared with each install, and tests that install clear it again at
        // their end so the next test does not inherit it.
        WeChatLogin.api = null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Share button: the one-time prompt (when signed out) is answered with cancel; returns the sheet. */
    static Dialog openShareSheet(NewsDetailActivity a) {
        a.findViewById(R.id.ib_titlebar_share).performClick();
        // The sign-in prompt appears only while signed out and only once, so it is answered only
        // when it is the latest dialog.
        if (latestDialog() instanceof ConfirmDialog) {
            latestDialog().findViewById(R.id.confirm_cancel).performClick();
        }
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    static boolean cellShown(Dialog sheet, int id) {
        // The id is the icon's; visibility is read from its parent cell, which is what gets
        // hidden.
        return ((View) sheet.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
    }

    // ---- read an article ----

    @Test
    public void articleLoadsWithAppParamsAndGuideOnFirstOpenOnly() {
        NewsDetailActivity a = openArticle(1);
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        String article = AppTestRunner.server().baseUrl() + "/news/a/";
        // The article path starts at the server's base URL, and the row clicked in the list
        // travels as idx.
        assertTrue(url, url.startsWith(article) && url.contains(".html?idx=1&fr="));
        for (String p : new String[] {"&ver=", "&time=", "&appqid=", "&pkgname=cn.dahe.HeNanTouTiao", "&device=",
                "&conn=", "&apptypeid=hntt", "&appver="}) {
            assertTrue(p, url.contains(p));
        }
        // The first article opened shows NewsGuideDialog.
        assertTrue(latestDialog() instanceof NewsGuideDialog && latestDialog().isShowing());
        latestDialog().dismiss();

        // A second screen for the same intent must not show the guide again, so the one-time state
        // outlives the first activity.
        Robolectric.buildActivity(NewsDetailActivity.class, a.getIntent()).setup();
        assertFalse("the guide shows once", latestDialog() instanceof NewsGuideDialog && latestDialog().isShowing());
    }

    @Test
    public void offlineArticleLoadsTheSavedCopyAndShowsTheBanner() {
        Intent intent = openFromList(2);
        final String url = intent.getBundleExtra("topnewsinfo").getString("url");
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        final boolean[] saved = new boolean[1];
        // NewsLoader saves the page for offline reading; its success callback marks that the copy
        // exists before the network is cut.
        new NewsLoader(app(), false, info, new DialogCallback(app(), null) {
            @Override
            public boolean OnSucess() {
                saved[0] = true;
                return true;
            }
        }).load();
        waitFor("the offline copy", 20000, () -> saved[0]);

        goOffline();
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // The screen must load the file whose name AccountUtil.getFileName derives from the
        // article URL, and it must not be empty.
        String path = DataStore.getFilePath(AccountUtil.getFileName(url), a);
        assertTrue(new File(path).length() > 0);
        assertEquals("file://" + path, shadowOf(webView(a)).getLastLoadedUrl());

        // The "network unavailable" banner shows, then hides 1.7 s later
        settle(300);
        assertEquals("网络不可用", ((TextView) a.findViewById(R.id.notify_view_text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notify_view).getVisibility());
        // 300 ms plus 1800 ms is past the 1.7 s the banner stays, so it must be gone.
        settle(1800);
        assertEquals(View.GONE, a.findViewById(R.id.notify_view).getVisibility());
    }

    // ---- record reading ----

    @Test
    public void readingIsStoredAndReportedOncePerArticle() {
        String accid = login("13712343001");
        StandInServer server = AppTestRunner.server();
        final int before = server.pointsOf(accid);
        NewsDetailActivity a = openArticle(1);
        // A reported read raises the server's points by one; the local read_count is updated only
        // after the reply.
        waitFor("the read report", 20000, () -> server.pointsOf(accid) == before + 1);
        waitFor("the read count", 20000, () -> PrefUtils.getInt(app(), "read_count" + accid, 0) == 1);
        String url = a.getIntent().getBundleExtra("topnewsinfo").getString("url");
        // read_cache_url keeps read URLs framed by "|", so a match is on a whole URL and not part
        // of a longer one.
        assertTrue(PrefUtils.getString(app(), "read_cache_url" + accid, "").contains("|" + url + "|"));
        // read_date is today's date as yyMMdd, the day the read count belongs to.
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), PrefUtils.getString(app(), "read_date", ""));

        WebView web = webView(a);
        // The history row is written when the page title arrives, and that title becomes its
        // topic.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "郑州地铁");
        final HistoryStore history = HistoryStore.getInstance(app());
        waitFor("the history row", 20000, () -> history.getHistoryCount() == 1);
        HistorysItem row = history.loadPage(0).iterator().next();
        assertEquals(url, row.getUrl());
        assertEquals("郑州地铁", row.getTopic());

        // Reopening the same article finds its URL in read_cache_url: no points, and the count
        // stays 1.
        Robolectric.buildActivity(NewsDetailActivity.class, a.getIntent()).setup();
        settle(1500);
        assertEquals("a second read of the same article is not reported", before + 1, server.pointsOf(accid));
        assertEquals(1, PrefUtils.getInt(app(), "read_count" + accid, 0));
    }

    @Test
    public void readReportStopsPastFifteenAndStartsAgainNextDay() {
        String accid = login("13712343002");
        StandInServer server = AppTestRunner.server();
        int before = server.pointsOf(accid);
        PrefUtils.putString(app(), "read_date", new SimpleDateFormat("yyMMdd").format(new Date()));
        // Today's date with a count of 16 puts the account past the daily fifteen, so opening an
        // article earns nothing.
        PrefUtils.putInt(app(), "read_count" + accid, 16);
        Intent intent = openFromList(1);
        Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        settle(1500);
        assertEquals(before, server.pointsOf(accid));

        // An old read_date makes this a new day: the count starts again, so after the report it is
        // 1, not 17.
        PrefUtils.putString(app(), "read_date", "160201");
        Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        waitFor("the report of a new day", 20000, () -> server.pointsOf(accid) == before + 1);
        // the app counts the read when the server's answer comes back, after the server counted it
        waitFor("the read count", 20000, () -> PrefUtils.getInt(app(), "read_count" + accid, 0) == 1);
        assertEquals(1, PrefUtils.getInt(app(), "read_count" + accid, 0));
    }

    // ---- favourite ----

    static int iconOf(NewsDetailActivity a) {
        // The icon is identified by the drawable resource it was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_titlebar_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteIsStoredOnTheServerAndRemoved() {
        String accid = login("13712343003");
        StandInServer server = AppTestRunner.server();
        NewsDetailActivity a = openArticle(1);
        View favorite = a.findViewById(R.id.iv_titlebar_favorite);

        favorite.performClick();
        // Both the server's count and the toast must be seen, because the toast can lag behind the
        // count.
        waitFor("the favourite", 20000, () -> server.favoriteCount(accid) == 1 && ShadowToast.showedToast("收藏成功"));
        // Lets the icon update that follows the reply run before it is read.
        settle(200);
        assertEquals(R.drawable.favorite_yes, iconOf(a));

        favorite.performClick();
        // A second click on the same icon removes the favourite, bringing the server's count back
        // to 0.
        waitFor("the removal", 20000, () -> server.favoriteCount(accid) == 0 && ShadowToast.showedToast("取消收藏成功"));
        settle(200);
        assertEquals(R.drawable.favorite_no, iconOf(a));
    }

    @Test
    public void favouriteWhenSignedOutIsStoredLocally() {
        NewsDetailActivity a = openArticle(1);
        a.findViewById(R.id.iv_titlebar_favorite).performClick();
        settle(300);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Signed out, the favourite goes only to LocalDataManager, yet the same success toast and
        // icon show.
        assertEquals(1, LocalDataManager.getInstance(app()).getFavorites().size());
        assertEquals(R.drawable.favorite_yes, iconOf(a));
    }

    // ---- share ----

    @Test
    public void shareAsksToSignInOnceThenSharesAndAwardsPoints() {
        NewsDetailActivity a = openArticle(1);
        shadowOf(webView(a)).getWebChromeClient().onReceivedTitle(webView(a), "地铁开通");
        assertTrue("the share button shows at once", a.findViewById(R.id.ib_titlebar_share).isShown());
        a.findViewById(R.id.ib_titlebar_share).performClick();
        assertTrue(latestDialog() instanceof ConfirmDialog);
        // Confirming the prompt starts LoginActivity instead of sharing; that intent is kept so a
        // result can be returned for it.
        latestDialog().findViewById(R.id.confirm_ok).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // The helper signs in through its own LoginActivity; the prompt's intent is only used to
        // send RESULT_OK back.
        String accid = login("13712343004");
        StandInServer server = AppTestRunner.server();
        // Points and share records are counted before sharing so the waits below compare against
        // these values.
        int points = server.pointsOf(accid);
        int shares = server.statCount("share");
        // Returning RESULT_OK for the login request makes the article screen open the share sheet
        // straight away.
        shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing() && !(sheet instanceof ConfirmDialog));

        sheet.findViewById(R.id.iv_share_clipboard).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // Copied text is the app name, the title in 【】, a newline, then the article link whose
        // ttaccid carries the account.
        assertTrue(copied, copied.startsWith("河南头条【地铁开通】\n" + server.baseUrl() + "/news/a/1001.html?ttaccid="));
        // The first share earns two points, one for the first share and one for the share itself;
        // the second share later earns only one.
        waitFor("first-share and share points", 20000, () -> server.pointsOf(accid) == points + 2);
        waitFor("the share record", 20000, () -> server.statCount("share") == shares + 1);
        String[] record = server.statRecords("share").get(shares);
        // The tenth field of a share record names the channel used.
        assertEquals("clipboard", record[9]);
        assertEquals(1, PrefUtils.getInt(app(), "share_success_count", 0));
        assertFalse(sheet.isShowing());

        // signed in now: no prompt, the sheet at once; the second share gives only the share point
        a.findViewById(R.id.ib_titlebar_share).performClick();
        assertFalse(latestDialog() instanceof ConfirmDialog);
        latestDialog().findViewById(R.id.iv_share_clipboard).performClick();
        waitFor("the share point", 20000, () -> server.pointsOf(accid) == points + 3);
        assertEquals(2, PrefUtils.getInt(app(), "share_success_count", 0));
        // buildEncodedParams returns Base64; decoded, the JSON must carry todayIntegral equal to
        // share_success_count, here 2.
        String sent = new String(android.util.Base64.decode(AccountParams.buildEncodedParams(""), 0));
        assertTrue("the points request carries the share count", sent.contains("\"todayIntegral\":\"2\""));
    }

    @Test
    public void shareSheetShowsOnlyInstalledAppsAndNeverFakesSuccess() {
        // Cleared first so no earlier install can show the first sheet's cells.
        WeChatLogin.api = null;
        NewsDetailActivity a = openArticle(1);
        Dialog sheet = openShareSheet(a);
        // With no packages installed the weixin and qq cells are hidden, while sina and clipboard
        // show.
        assertFalse(cellShown(sheet, R.id.iv_share_weixin));
        assertFalse(cellShown(sheet, R.id.iv_share_weixinpengyou));
        assertFalse(cellShown(sheet, R.id.iv_share_qq));
        assertFalse(cellShown(sheet, R.id.iv_share_qzone));
        assertTrue(cellShown(sheet, R.id.iv_share_sina));
        assertTrue(cellShown(sheet, R.id.iv_share_clipboard));
        sheet.dismiss();

        // Installing both packages shows all four cells on the next sheet.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        sheet = openShareSheet(a);
        assertTrue(cellShown(sheet, R.id.iv_share_weixin) && cellShown(sheet, R.id.iv_share_weixinpengyou));
        assertTrue(cellShown(sheet, R.id.iv_share_qq) && cellShown(sheet, R.id.iv_share_qzone));

        // QQ through QQShareActivity; the QQ stand-in cannot reach QQ, so no success
        sheet.findViewById(R.id.iv_share_qq).performClick();
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        // The qq cell starts QQShareActivity with type 0 and sets CustomShare.isShareing.
        assertEquals(0, qq.getIntExtra("type", -1));
        assertTrue(CustomShare.isShareing);
        Robolectric.buildActivity(QQShareActivity.class, qq).setup();
        settle(300);
        // When QQShareActivity ends without a result, isShareing is cleared and no success toast
        // is shown.
        assertFalse(CustomShare.isShareing);
        assertFalse("分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared again so the installed state does not carry into later tests.
        WeChatLogin.api = null;
    }

    @Test
    public void weiboScreenCountsCharactersAndReportsNoFakeSuccess() {
        NewsDetailActivity a = openArticle(1);
        openShareSheet(a).findViewById(R.id.iv_share_sina).performClick();
        Intent sina = shadowOf(a).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), sina.getComponent().getClassName());
        SinaShareActivity s = Robolectric.buildActivity(SinaShareActivity.class, sina).setup().get();
        EditText content = (EditText) s.findViewById(R.id.et_share_content);
        TextView remain = (TextView) s.findViewById(R.id.tv_remain_count);
        // The counter starts at 140 minus the length of the prefilled text.
        assertEquals(String.valueOf(140 - content.length()), remain.getText().toString());

        // 150 characters give 140 − 150 = −10 on the counter.
        content.setText(new String(new char[150]).replace('\0', '字'));
        assertEquals("-10", remain.getText().toString());
        s.findViewById(R.id.text_titlebar_right).performClick();
        // Sending over the limit is refused with a toast and nothing is sent.
        assertEquals("分享内容不能超过140字", ShadowToast.getTextOfLatestToast());

        content.setText("河南新闻");
        s.findViewById(R.id.text_titlebar_right).performClick();
        settle(300);
        // Without authorisation the send fails: the screen stays open and isShareing is cleared.
        assertEquals("微博授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertFalse(CustomShare.isShareing);
    }

    // ---- images ----

    @Test
    public void pageImagesBecomeShareImageAndOpenTheMenu() {
        NewsDetailActivity a = openArticle(1);
        NewsDetailActivity.JavascriptInterface js =
                (NewsDetailActivity.JavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("imagelistner");
        String first = AppTestRunner.server().baseUrl() + "/img/1001-0_640x320.png";
        // Title, then image entries each ended by @_@, with fields split by #_#: URL, width and
        // height; two entries give two images.
        js.getImageInfo("地铁#_#" + first + "#_#640#_#320@_@ #_#" + first.replace("-0_", "-1_") + "#_#640#_#320@_@");
        assertEquals(2, a.imageList.size());
        // showImageGallery with index "1" opens ImageShareDialog over the gallery.
        js.showImageGallery("1");
        settle(100);
        assertTrue(latestDialog() instanceof ImageShareDialog && latestDialog().isShowing());
        latestDialog().dismiss();

        openShareSheet(a).findViewById(R.id.iv_share_sina).performClick();
        // The first page image becomes share_img for the sina screen.
        assertEquals(first, shadowOf(a).getNextStartedActivity().getStringExtra("share_img"));
    }

    @Test
    public void wechatShareIsSentWhenTheShareImageFails() {
        install("com.tencent.mm");
        NewsDetailActivity a = openArticle(1);
        ((NewsDetailActivity.JavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("imagelistner"))
                .getImage(AppTestRunner.server().baseUrl() + "/img/none.jpg");
        // Cleared so the wait below can pass only through this share.
        CustomShare.isShareing = false;
        openShareSheet(a).findViewById(R.id.iv_share_weixin).performClick();
        // isShareing turning true shows the weixin share went out without its image.
        waitFor("the WeChat share without its image", 20000, () -> CustomShare.isShareing);
        WeChatLogin.api = null;
    }

    @Test
    public void recreatedArticleKeepsItsPageHistory() {
        ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, openFromList(1)).setup();
        // An entry beyond the first page, so there is history for recreate to carry over.
        shadowOf(webView(c.get())).pushEntryToHistory("http://other.example/2");
        c.recreate();
        // After recreate c.get() is the new activity; its WebView's current item proves the
        // history was restored.
        assertEquals("http://other.example/2", webView(c.get()).copyBackForwardList().getCurrentItem().getUrl());
    }

    // ---- options ----

    @Test
    public void optionsDialogChangesTextSizeAndNightMode() {
        NewsDetailActivity a = openArticle(1);
        // try/finally because the night option sets the static BaseApplication.isNightMode, which
        // would leak into other tests.
        try {
            a.findViewById(R.id.iv_titlebar_config).performClick();
            Dialog options = latestDialog();
            options.findViewById(R.id.options_size_huge).performClick();
            // The choice is saved as AppUtils.textSizeHuge and the page's text zoom becomes 110.
            assertEquals(AppUtils.textSizeHuge, PrefUtils.getInt(app(), "text_size", 0));
            waitFor("the page's text zoom", 20000, () -> webView(a).getSettings().getTextZoom() == 110);
            options.findViewById(R.id.options_night).performClick();
            waitFor("night mode", 20000, () -> a.findViewById(R.id.view_night).getVisibility() == View.VISIBLE);
            assertEquals("night", PrefUtils.getString(app(), "mode", ""));
        } finally {
            BaseApplication.isNightMode = false;
        }
    }

    // ---- link routing ----

    @Test
    public void linksRouteToDetailMainOrSecondWebView() {
        NewsDetailActivity a = openArticle(1);
        WebView web = webView(a);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // shouldOverrideUrlLoading returns false for every link here; routing shows only through
        // started intents and visibility.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://cpro.baidu.com/x?a=1"));
        assertNull("the ad link itself is only caught by onLoadResource", shadowOf(a).getNextStartedActivity());
        // redirectCount is static, so it is reset before onLoadResource routes the ad and again
        // after, leaving later steps and tests at zero.
        NewsDetailActivity.redirectCount = 0;
        client.onLoadResource(web, "http://cpro.baidu.com/x?a=1");
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.pageTypeAd, ad.getBundleExtra("topnewsinfo").getString("type"));
        NewsDetailActivity.redirectCount = 0;

        // Image links are left to the WebView and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.org/photo.jpg"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Other pages open in a new article screen, their URL carried in the topnewsinfo bundle.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/page.html"));
        assertEquals("http://other.example/page.html",
                shadowOf(a).getNextStartedActivity().getBundleExtra("topnewsinfo").getString("url"));

        WebView second = (WebView) a.findViewById(R.id.wb_login);
        // The comments link loads in the second WebView, R.id.wb_login, which replaces the
        // article's on screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://changyan.sohu.com/comments?id=1"));
        assertEquals("http://changyan.sohu.com/comments?id=1", shadowOf(second).getLastLoadedUrl());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Back first closes the second WebView and brings the article back, without finishing.
        a.onBackPressed();
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(a.isFinishing());

        // The home link starts MainActivity and finishes the article screen.
        client.shouldOverrideUrlLoading(web, "http://home.news-host.example/");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- load error ----

    @Test
    public void loadErrorShowsRetryWhichReloadsAndBackWalksHistory() {
        NewsDetailActivity a = openArticle(1);
        WebView web = webView(a);
        // A load error shows the retry layout and hides the favourite icon.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", "x");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_fail_laoding).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_titlebar_favorite).getVisibility());

        // Retry hides the layout and loads the article URL again in the WebView that webView(a)
        // now returns.
        a.findViewById(R.id.ll_fail_laoding).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_fail_laoding).getVisibility());
        WebView reloaded = webView(a);
        assertTrue(shadowOf(reloaded).getLastLoadedUrl().contains("/news/a/"));

        shadowOf(reloaded).pushEntryToHistory("http://other.example/1");
        // While the WebView can go back, back walks its history once instead of finishing; once it
        // cannot, the back button finishes.
        shadowOf(reloaded).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(reloaded).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(reloaded).setCanGoBack(false);
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- video ----

    @Test
    public void fullScreenVideoShowsAndHides() {
        NewsDetailActivity a = openArticle(1);
        WebView web = webView(a);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final int[] hidden = new int[1];
        View video = new View(a);
        // The callback counts its calls so the test can tell when the app ends the custom view.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        FrameLayout box = (FrameLayout) a.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(video, box.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("showing must not end the video", 0, hidden[0]);

        chrome.onHideCustomView();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, box.getChildCount());
        // Hiding calls the callback exactly once, empties the box, shows the WebView and returns
        // to portrait.
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    // ---- push-opened article ----

    @Test
    public void pushOpenedArticleOpensFromBothFormsAndGoesBackToWelcome() {
        String url = openFromList(1).getBundleExtra("topnewsinfo").getString("url");
        // With isAppStarted false, back from a push-opened article goes to WelcomeActivity;
        // restored in finally because it is static.
        BaseApplication.isAppStarted = false;
        try {
            // First form: the URL and flags in a bundle under topnewsinfo.
            Intent fromReceiver = new Intent(app(), NotifyNewsDetailActivity.class);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("url", url);
            bundle.putString("type", "notify");
            bundle.putString("notify", "notify");
            fromReceiver.putExtra("topnewsinfo", bundle);
            NotifyNewsDetailActivity n = Robolectric.buildActivity(NotifyNewsDetailActivity.class, fromReceiver)
                    .setup().get();
            // With no list index, idx becomes "null", and fr carries notify.
            assertTrue(shadowOf(webView(n)).getLastLoadedUrl().startsWith(url + "?idx=null&fr=notify"));
            n.onBackPressed();
            assertEquals(WelcomeActivity.class.getName(),
                    shadowOf(n).getNextStartedActivity().getComponent().getClassName());

            // Second form: the URL as intent data, with type and notify as plain extras.
            Intent fromDialog = new Intent(app(), NotifyNewsDetailActivity.class);
            fromDialog.setData(android.net.Uri.parse(url));
            fromDialog.putExtra("type", "notify");
            fromDialog.putExtra("notify", "notify");
            n = Robolectric.buildActivity(NotifyNewsDetailActivity.class, fromDialog).setup().get();
            assertTrue(shadowOf(webView(n)).getLastLoadedUrl().startsWith(url + "?"));
        } finally {
            BaseApplication.isAppStarted = true;
        }
    }
}
