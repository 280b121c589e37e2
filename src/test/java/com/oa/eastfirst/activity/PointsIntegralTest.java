/*
 * Covers the points-mall web host screen, IntegralActivity. The first test logs in a new account,
 * waits for its points to sync and fails the auto-login page load. It then taps the failure view
 * and checks that the next mall URL carries the account id, credits, app key, encoded device id, a
 * current timestamp and an MD5 signature, and that the test server accepts it. The second test
 * drives the screen's title handling, the URL routes of its WebViewClient, the calls of its
 * JavaScript interface and both ways of closing it.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.TestSupport.waitForSyncedPoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.ShareDialog;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.JavaScriptHelper;

@RunWith(AppTestRunner.class)
public class PointsIntegralTest {

    /**
     * Reads the whole HTTP response body as UTF-8; any network error is thrown to the test.
     */
    private static String fetch(String url) throws Exception {
        return new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Builds the screen with the page address in the "url" extra and runs it through create, start
     * and resume.
     */
    private static IntegralActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(IntegralActivity.class, intent).setup().get();
    }

    /** The failure view: a failed mall page is opened again with the url signed for the account. */
    @Test
    public void mallUrlIsSignedWithServerTimeAndAccount() throws Exception {
        String accid = PointsLogin.loggedIn("13712347631");
        // the points reach the app after the login, through BonusSyncer; the url's credits are the synced ones
        waitForSyncedPoints(org.robolectric.RuntimeEnvironment.getApplication(), accid);
        // a device has an Android ID, the mall's app key (set at start)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f2a9c0d5e7b1a64");
        // Runs after the Android ID is set, so that the value the app reads at start, and later
        // sends base64 encoded as "extends", is the one just stored.
        AppUtils.initApp();
        final IntegralActivity failed = open(PointUrls.autoLoginUrl);
        WebViewClient client = shadowOf(failed.webView).getWebViewClient();
        // -2 is WebViewClient's host-lookup error code; reporting it for the loaded URL should
        // swap the page for the failure view.
        client.onReceivedError(failed.webView, -2, "net::ERR", PointUrls.autoLoginUrl);
        assertEquals(View.VISIBLE, failed.failView.getVisibility());
        failed.failView.performClick();
        // Tapping the failure view fetches server time before signing, so the wait ends only when
        // this screen finishes after starting the signed page.
        waitFor("the signed mall", 20000, () -> failed.isFinishing());
        settle(100);
        Intent mall = PointsLogin.next(failed);
        assertEquals(IntegralActivity.class.getName(), mall.getComponent().getClassName());
        Uri url = Uri.parse(mall.getStringExtra("url"));
        assertEquals(url.toString(), accid, url.getQueryParameter("uid"));
        // 30 is the credits a new account holds once its points have synced.
        assertEquals("30", url.getQueryParameter("credits"));
        assertEquals(AppUrls.mallAppKey, url.getQueryParameter("appkey"));
        assertEquals(BaseApplication.imei, new String(Base64.decode(url.getQueryParameter("extends"), 0)));
        // The timestamp is in seconds and must be within 60 seconds of the test clock, so it is
        // server time and not a stale value.
        long timestamp = Long.parseLong(url.getQueryParameter("timestamp"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 60);
        // The signature is the MD5 of appkey + credits + secret + timestamp + uid in that order,
        // e.g. key, "30", secret, timestamp, accid concatenated with no separators.
        assertEquals(AccountUtil.md5(AppUrls.mallAppKey + 30 + AppUrls.mallAppSecret + timestamp + accid),
                url.getQueryParameter("sign"));
        // the server accepts the signature and shows this account's points
        String page = fetch(url.toString());
        assertTrue(page, page.contains("您的积分：<b id=\"credits\">30</b>"));
    }

    /** The page and its title, the js-m-action routes and back. */
    @Test
    public void pageHostShowsTitleAndFollowsJsRoutes() throws Exception {
        PointsLogin.loggedIn("13712347632");
        PointsLogin.onTop(IntegralActivity.class);
        IntegralActivity activity = open(PointUrls.testPageUrl);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PointUrls.testPageUrl, web.getLastLoadedUrl());
        String html = fetch(PointUrls.testPageUrl);
        // 7 is the length of "<title>", so this takes the text between the tags.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onReceivedTitle(activity.webView, title);
        // A second title arrives after the page's own title, and the bar must still show the
        // expected page title, not this later one.
        chrome.onReceivedTitle(activity.webView, "积分");
        assertEquals("测试页", ((TextView) activity.findViewById(R.id.text_titlebar_title)).getText().toString());

        WebViewClient client = web.getWebViewClient();
        // A plain http address whose query has m_action=newWebViewWithUrl opens in a new
        // IntegralActivity instead of this WebView.
        String next = PointUrls.testPageUrl + "?a=1&m_action=newWebViewWithUrl";
        client.shouldOverrideUrlLoading(activity.webView, next);
        assertEquals(next, PointsLogin.next(activity).getStringExtra("url"));
        client.shouldOverrideUrlLoading(activity.webView, "js-m-action://backToNotWebView");
        Intent home = PointsLogin.next(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("type", 0));
        client.shouldOverrideUrlLoading(activity.webView, "js-m-action://shareWithWebdata");
        assertTrue(web.getLastEvaluatedJavascript().contains("window.jsInterface.shareWithWebdata(params)"));
        // the page answers through the js interface: share sheet, app screens, new pages
        JavaScriptHelper.JavascriptInterface js = (JavaScriptHelper.JavascriptInterface) web.getJavascriptInterface("jsInterface");
        // Share data is icon, title, content and url joined by "@#$", and it opens the share
        // dialog.
        js.shareWithWebdata(AppUrls.iconUrl + "@#$标题@#$内容@#$" + PointUrls.testPageUrl);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.goToViewWithTag("tag:favorite");
        assertEquals(FavoritesActivity.class.getName(), PointsLogin.next(activity).getComponent().getClassName());
        js.newWebViewWithUrl(PointUrls.activityUrl);
        assertEquals(PointUrls.activityUrl, PointsLogin.next(activity).getStringExtra("url"));
        // An address with no m_action loads in the same WebView.
        client.shouldOverrideUrlLoading(activity.webView, PointUrls.activityUrl);
        assertEquals(PointUrls.activityUrl, web.getLastLoadedUrl());

        // backToLastView and the title bar's left button both finish the screen, so each is
        // checked on its own instance.
        client.shouldOverrideUrlLoading(activity.webView, "js-m-action://backToLastView");
        assertTrue(activity.isFinishing());
        IntegralActivity other = open(PointUrls.testPageUrl);
        other.findViewById(R.id.imgbtn_titlebar_left).performClick();
        assertTrue(other.isFinishing());
    }
}
