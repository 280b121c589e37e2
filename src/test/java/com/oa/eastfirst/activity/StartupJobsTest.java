/*
 * Drives launch and lifecycle work from WelcomeActivity against the local server and checks what
 * that work leaves behind in the config preferences, the DataStore and the server's records.
 * laterSplash() marks the guide as done so the splash heads for the main screen, and startMain()
 * finishes any ad page load and builds the MainActivity the splash started. Several tests run the
 * splash more than once to check the once-only and once-a-day rules. Background returns are
 * simulated by changing the process importance reported by ActivityManager and moving the stored
 * last_show_ad_time back.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.pageLoaded;
import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.TestSupport.waitForSyncedPoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.LoginRequest;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.dialog.AdDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.ScreenAdInfo;
import stub.server.StandInServer;

/** Start-up and app-lifecycle jobs, each run from the splash against the stand-in server. */
@RunWith(AppTestRunner.class)
public class StartupJobsTest {

    /**
     * The application and server are shared with the app under test, so preferences and server
     * records written by the activities can be read straight from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = AppTestRunner.server();

    /**
     * Gives the config preferences file, where launch work keeps its switches, timestamps and
     * cached replies.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Local file the ad fetch writes; the tests treat its existence as proof that the ad page was
     * downloaded.
     */
    private File adPage() {
        return new File(DataStore.getFilePath("screenad.html", app));
    }

    /** A start after the guide was passed: the splash, which opens the main screen. */
    private WelcomeActivity laterSplash() {
        // commit() rather than apply(), so the flag is on disk before the splash reads it during
        // setup.
        prefs().edit().putBoolean("is_app_first_open", false).commit();
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private ActivityController<MainActivity> startMain() {
        WelcomeActivity splash = laterSplash();
        // The splash only loads an ad when one is stored; if it did, the page load is finished by
        // hand so the splash can go on to the main screen.
        if (shadowOf(splash.adWebView).getLastLoadedUrl() != null) {
            pageLoaded(splash.adWebView);
        }
        waitFor("the splash to move on", 20000, () -> splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The boot work fetches the ad; the next start shows it with the skip button, which opens main. */
    @Test
    public void laterStartShowsTheFetchedAdAndSkipOpensMain() {
        WelcomeActivity first = laterSplash();
        waitFor("the ad page", 20000, () -> adPage().exists());
        ScreenAdInfo fetched = (ScreenAdInfo) DataStore.get(app, "data", "ad");
        assertTrue(fetched.isShow_adv());
        // The stored app_qid is the channel qid followed by the install date, and the qid matches
        // BaseApplication.channelQid.
        assertEquals(prefs().getString("qidinfo", null) + prefs().getString("install_date", null),
                prefs().getString("app_qid", null));
        assertEquals(BaseApplication.channelQid, prefs().getString("qidinfo", null));
        assertEquals(0, prefs().getInt("is_first_open_notify", -1));
        waitFor("the main screen", 20000, () -> first.isFinishing());
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("notify_url"));

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(shadowOf(second.adWebView).getLastLoadedUrl().endsWith("screenad.html"));
        // The skip button stays hidden until the ad page reports that it has loaded.
        assertFalse(second.skipButton.isShown());
        pageLoaded(second.adWebView);
        settle(100);
        assertTrue(second.skipButton.isShown());
        second.skipButton.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // fetched at most once a day
        settle(500);
        assertEquals(fetched.getDownload_time(),
                ((ScreenAdInfo) DataStore.get(app, "data", "ad")).getDownload_time());
    }

    /** A reply without an ad ends the request, so a later one is sent and fetches the ad. */
    @Test
    public void adRequestAfterAReplyWithoutAdIsSent() {
        com.oa.eastfirst.account.request.ScreenAdManager ads =
                com.oa.eastfirst.account.request.ScreenAdManager.getInstance(app);
        server.setSwitch("screenAd", "show_adv", false);
        ads.refreshScreenAd(true);
        // A reply is stored in the DataStore even when it carries no ad, which is why the first
        // wait can end with hasAdToShow() false.
        waitFor("the reply without ad", 20000, () -> DataStore.get(app, "data", "ad") != null);
        assertFalse(ads.hasAdToShow());
        server.setSwitch("screenAd", "show_adv", true);
        // The second refresh runs after the no-ad reply has been handled; it has to send a new
        // request and fetch the page.
        ads.refreshScreenAd(true);
        waitFor("the ad", 20000, () -> adPage().exists() && ads.hasAdToShow());
    }

    /** A tap on the overlay ad closes it half a second later and tells the caller of the timed close. */
    @Test
    public void adTapClosesTheAdAndTellsTheCaller() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.oa.eastfirst.util.helper.ScreenAdViewHelper helper = new com.oa.eastfirst.util.helper.ScreenAdViewHelper(a);
        final android.view.View ad = helper.createView();
        android.widget.FrameLayout frame = new android.widget.FrameLayout(a);
        a.setContentView(frame);
        frame.addView(ad);
        // The view is attached to a laid-out frame before show(), so detaching it can be checked
        // through getParent() becoming null.
        helper.show();
        final boolean[] told = {false};
        helper.dismissLater(3000, () -> told[0] = true);
        android.webkit.WebView web = (android.webkit.WebView) ad.findViewById(cn.dahe.HeNanTouTiao.R.id.webview);
        // Calls the web view client directly with a URL on the server, the same path a tap on a
        // link inside the ad takes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/ad");
        // Both conditions must hold: the dismissLater callback ran and the view was removed from
        // its parent.
        waitFor("the ad closed", 20000, () -> told[0] && ad.getParent() == null);
    }

    /** A remembered phone login is logged in again at launch and its points synced; a logout stops it. */
    @Test
    public void rememberedPhoneLoginIsRestoredAtLaunch() throws Exception {
        String phone = "13712341003";
        String accid = server.createPhoneAccount(phone, "pw1003");
        new LoginRequest().login(app, phone, "pw1003", true, null);
        // the login's own points sync done first, so that it cannot overwrite the stale points set below
        waitForSyncedPoints(app, accid);
        LoginInfo stale = AccountManager.getInstance(app).getCurrentLoginInfo(app);
        stale.setBonus(999);
        // Saving a bonus of 999 that the server does not hold means a later matching sync can only
        // come from the launch-time login and sync.
        AccountManager.getInstance(app).saveLoginInfo(app, stale, -1);
        settle(100);

        // Clearing the singleton makes the next getInstance read the account from storage, as
        // after a process restart.
        newProcess();
        laterSplash();
        final AccountManager manager = AccountManager.getInstance(app);
        waitForSyncedPoints(app, accid);
        assertEquals(accid, manager.getAccid());

        manager.logout(app);
        settle(100);
        newProcess();
        laterSplash();
        // Nothing is polled here, since the expected result is that no login happens; the wait
        // only gives launch work time to finish.
        settle(1500);
        assertFalse(AccountManager.getInstance(app).isOnLine());
    }

    /** A new process: the account is read again from storage. */
    private static void newProcess() throws Exception {
        // Reflection sets AccountManager's static instance field to null; this has to happen
        // before getInstance is called again, or the old object with its in-memory state stays in
        // use.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Install record once, online record every launch; config prefs; list-ad rule at most once a day. */
    @Test
    public void bootWorkReportsStatisticsAndKeepsTheConfig() {
        // The Android id is set before the splash runs, so it shows up as the first field of the
        // install record.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        // Record counts are taken first, because the server keeps records from earlier tests.
        int installs = server.statCount("install");
        int onlines = server.statCount("online");
        laterSplash();
        waitFor("the config", 20000, () -> prefs().contains("invite_friends") && prefs().contains("xg_taggle")
                && prefs().contains("checkinfo") && prefs().contains("list_ad_show_step")
                && server.statCount("online") == onlines + 1);
        assertEquals(installs + 1, server.statCount("install"));
        List<String[]> records = server.statRecords("install");
        String[] install = records.get(records.size() - 1);
        // An install record has nine fields and an online record twelve; the test checks the field
        // counts and the first two install fields.
        assertEquals(9, install.length);
        assertEquals("a1b2c3d4e5f60718", install[0]);
        assertEquals("100001", install[1]);
        records = server.statRecords("online");
        assertEquals(12, records.get(records.size() - 1).length);
        assertEquals(300, prefs().getInt("post_online_time", 0));
        assertEquals(1, prefs().getInt("jiguang_taggle", -1));
        assertEquals(0, prefs().getInt("getui_taggle", -1));
        assertTrue(prefs().getBoolean("invite_friends", false));
        assertTrue(prefs().getString("checkinfo", "").contains("version_name"));
        // the rule's qid list holds this build's channel
        assertTrue(prefs().getBoolean("is_list_ad_show", false));
        assertEquals(5, prefs().getInt("list_ad_show_step", 0));
        long ruleTime = prefs().getLong("list_ad_time", 0);

        laterSplash();
        waitFor("the second online record", 20000, () -> server.statCount("online") == onlines + 2);
        settle(500);
        // After a second launch there is still only one install record, while the online count
        // went up by one.
        assertEquals(installs + 1, server.statCount("install"));
        assertEquals(ruleTime, prefs().getLong("list_ad_time", 0));

        // 25 × 3600 × 1000 = 90,000,000 ms moves the stored rule time 25 hours back, past the
        // one-day limit, so the next launch fetches the rule again and writes a current time. The
        // wait accepts any time later than one second before the first one.
        prefs().edit().putLong("list_ad_time", ruleTime - 25 * 3600 * 1000L).commit();
        laterSplash();
        waitFor("the rule fetched again", 20000, () -> prefs().getLong("list_ad_time", 0) > ruleTime - 1000);
    }

    /** The located city goes to the server and the channel list it answers is cached. */
    @Test
    public void locatedCityChannelListIsCached() throws Exception {
        // The located city comes from this system property, which is always cleared in finally so
        // later tests see no city.
        System.setProperty("henan.province", "郑州市");
        try {
            laterSplash();
            waitFor("the city's channel list", 20000,
                    () -> prefs().getString(AppUrls.columnsUrl, "").contains("郑州"));
            JSONArray channels = new JSONArray(prefs().getString(AppUrls.columnsUrl, null));
            // The city channel takes the third place in the cached list, after the headline
            // channel at index 0.
            assertEquals("郑州", channels.getJSONObject(2).getString("name"));
            assertEquals("头条", channels.getJSONObject(0).getString("name"));
        } finally {
            System.clearProperty("henan.province");
        }
    }

    /** Back from the background the ad overlays the screen once the server's interval passed, every time. */
    @Test
    public void returnFromBackgroundShowsTheAdAfterTheInterval() {
        ActivityController<MainActivity> controller = startMain();
        waitFor("the ad page", 20000, () -> adPage().exists());
        MainActivity main = controller.get();
        // the interval is the server's (one minute), not the built-in six hours
        assertEquals(((ScreenAdInfo) DataStore.get(app, "data", "ad")).getInterval(), prefs().getLong("ad_show_interval", 0));

        // 30 seconds is less than the server's one-minute interval, so no ad overlay (no iv_pass
        // view) may appear.
        toBackgroundAndBack(controller, Duration.ofSeconds(30));
        assertNull(main.findViewById(R.id.iv_pass));

        toBackgroundAndBack(controller, Duration.ofMinutes(2));
        View close = main.findViewById(R.id.iv_pass);
        assertNotNull(close);
        WebView ad = ((View) close.getParent()).findViewById(R.id.webview);
        assertTrue(shadowOf(ad).getLastLoadedUrl().endsWith("screenad.html"));
        // The overlay closes by itself about three seconds after it shows, so after 3.1 s the
        // close button is gone.
        settle(3100);
        assertNull(main.findViewById(R.id.iv_pass));

        // a second return, closed with its button before the timer
        toBackgroundAndBack(controller, Duration.ofMinutes(2));
        close = main.findViewById(R.id.iv_pass);
        ad = ((View) close.getParent()).findViewById(R.id.webview);
        // The close button only becomes visible once the ad page has loaded.
        pageLoaded(ad);
        assertTrue(close.isShown());
        close.performClick();
        assertNull(main.findViewById(R.id.iv_pass));
        settle(3100);
    }

    private void toBackgroundAndBack(ActivityController<MainActivity> controller, Duration away) {
        // The process is reported as cached before stop() and as foreground again before
        // restart(), so the app sees a real move to the background and back.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // away for a while: the time the app went to the background lies that far back
        prefs().edit().putLong("last_show_ad_time", prefs().getLong("last_show_ad_time", 0) - away.toMillis()).commit();
        controller.restart().resume();
        settle(100);
    }

    /**
     * Replaces the process list ActivityManager returns with a single entry for this package at
     * the given importance.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** With the switch on and nobody logged in, the notice shows once, on a later main screen. */
    @Test
    public void activityNoticeShowsOnce() {
        // The switch is reset in finally, because the server is shared by every test.
        server.setSwitch("active", "show_s_window", true);
        try {
            prefs().edit().putBoolean("show_loading_dialog", false).commit();
            startMain();
            // The notice shows the page /page/activity.html and sets is_activity_notifyed, which
            // is the flag that keeps it from showing again.
            settle(100);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof AdDialog && notice.isShowing());
            WebView page = notice.findViewById(R.id.ad_webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/activity.html"));
            assertTrue(prefs().getBoolean("is_activity_notifyed", false));
            notice.dismiss();

            startMain();
            settle(100);
            // The latest dialog is still the first notice, so the second main screen opened no new
            // dialog.
            assertSame(notice, ShadowDialog.getLatestDialog());
        } finally {
            server.setSwitch("active", "show_s_window", false);
        }
    }

    /** The five tabs, read_news back to news, the intent's tab, two backs to leave. */
    @Test
    public void mainScreenTabsAndBackKey() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.vp_content_pager);
        RadioGroup tabs = main.findViewById(R.id.rg_content_bottom);
        // The tabs after the news tab map to pager pages 1 to 4 in this order, and none of them
        // counts as the news tab.
        int[] buttons = {R.id.rb_bottom_subscribt, R.id.rb_bottom_found, R.id.rb_bottom_search, R.id.rb_bottom_mine};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(i + 1, pager.getCurrentItem());
            assertFalse(BaseApplication.isNewsTabSelected);
        }
        // A local read_news broadcast switches back to the news tab and page 0.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("read_news"));
        settle(100);
        assertEquals(R.id.rb_bottom_news, tabs.getCheckedRadioButtonId());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(BaseApplication.isNewsTabSelected);

        // A new intent with type 1 selects the last page, index 4.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("type", 1));
        assertEquals(4, pager.getCurrentItem());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast. The second, while the toast's time has not run out,
        // moves the task to the back without finishing the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void mainOpenedBeforeTheSplashOpensTheSplash() {
        // Built without the splash's intent, MainActivity starts WelcomeActivity and finishes
        // without moving the task to the back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }
}
