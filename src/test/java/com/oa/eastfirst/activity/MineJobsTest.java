/*
 * Drives the Mine tab and its list screens end to end under Robolectric, starting from the splash
 * and guide screens so the app's own startup fetches channels and config from
 * AppTestRunner.server(). The static helpers form a chain that these tests and MineSettingsTest
 * rely on: openMine reaches the tab, login signs in and waits for synced points, and open taps a
 * row and builds the screen that tap started. onTop fakes the task list so each built screen
 * counts as foreground. Assertions read both the UI and the server's own counters, so each test
 * checks that an action actually reached the backend.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.TestSupport.waitForSyncedPoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.dialog.ContributeDialog;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.FavoritesManager;
import com.oa.eastfirst.account.request2.DialogCallback;

/** The Mine tab and its list screens, from the app's start against the stand-in server. */
@RunWith(AppTestRunner.class)
public class MineJobsTest {

    /** Splash → guide → main screen, then the Mine tab, as a first start. */
    static MainActivity openMine() {
        // Robolectric records started activities but does not launch them, so each next screen is
        // built by hand from the intent the previous one recorded; settle(1500) lets the splash
        // reach its start call first.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The guide button's click records the MainActivity intent that the next line builds from.
        guide.findViewById(R.id.bt_guide_experice).performClick();
        // onTop is applied before the waits so the main screen's foreground checks already pass
        // while channels and config load.
        final MainActivity main = onTop(Robolectric.buildActivity(MainActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get());
        // More than three channel titles shows the channel list came back. The contril_dialog flag
        // turning true shows the splash's config was stored. The Mine page reads that flag when it
        // loads, so the tab tap must come after both waits.
        waitFor("channels", 20000, () -> main.getTitleInfos() != null && main.getTitleInfos().size() > 3);
        waitFor("the config", 20000, () -> PrefUtils.get(main, "contril_dialog", false));
        main.findViewById(R.id.rb_bottom_mine).performClick();
        // Gives the Mine page time to load and show the contribution dialog that the first test
        // reads.
        settle(300);
        return main;
    }

    /** BaseActivity.isTopActivity reads the task list, which the sandbox leaves empty. */
    static <T extends Activity> T onTop(T activity) {
        // The sandbox task list is empty, so a one-item list naming this activity is installed.
        // Each call replaces the whole list, so only the activity passed most recently counts as
        // on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return activity;
    }

    /** Taps the login card and signs in with a phone account made on the server; returns with its points synced. */
    static void login(MainActivity main, String phone) {
        // The password is "pass" plus the digits from index 7 on, so a number ending in 6201 gets
        // pass6201. The typed password below uses the same rule, and the two must stay in step.
        // The returned account id is what the points wait needs.
        String accid = AppTestRunner.server().createPhoneAccount(phone, "pass" + phone.substring(7));
        main.findViewById(R.id.rl_mine_header).performClick();
        // next skips any other intents recorded before LoginActivity's.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pass" + phone.substring(7));
        login.findViewById(R.id.btn_login).performClick();
        // isOnLine turning true is the only signal that the network login finished, hence the
        // poll.
        waitFor("login", 20000, () -> AccountManager.getInstance(main).isOnLine());
        // the points come later, through BonusSyncer: the Mine tab shows them, the message centre counts from them
        waitForSyncedPoints(main, accid);
        // Lets the tab redraw with the synced name and points before callers read them.
        settle(500);
    }

    /**
     * Drains the recorded started intents in order and returns the first whose component class is
     * the requested type. Intents of other types queued before it are consumed and lost, and
     * intents without a component are skipped. When the queue runs dry, the test fails with the
     * type's simple name.
     */
    static Intent next(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        main.findViewById(row).performClick();
        // The tap records the intent, next finds it, and onTop makes the built screen count as
        // foreground.
        return onTop(Robolectric.buildActivity(type, next(main, type)).setup().get());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Wifi connected, mobile data as given (the app asks before using mobile data). */
    static void setMobile(Context c, boolean connected) {
        // Wifi is always reported connected and only the mobile entry follows the flag. So false
        // means wifi only, and true means wifi plus connected mobile data, which makes the app ask
        // first.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, connected,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    static int rows(Activity a) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.listview);
        // Counts data rows only: a list with one header, no footer and two items gives 3 − 1 − 0 =
        // 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static TopNewsInfo article(String rowkey, String topic) {
        // Only url and topic are set; the url points at an article page the test server serves
        // under /news/a/.
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(AppUrls.serverBase + "/news/a/" + rowkey + ".html");
        info.setTopic(topic);
        return info;
    }

    /** The card follows the login, points come from the server; the contribution dialog shows once a config. */
    @Test
    public void mineTabFollowsLoginAndShowsContributionOnce() {
        // ConfigFetcher (run by the splash) set the flag, so the Mine tab's page shows the dialog.
        MainActivity main = openMine();
        // openMine already waited for the config flag, so loading the Mine page showed this
        // dialog; cancelling it leaves the guest card to check.
        ContributeDialog first = (ContributeDialog) ShadowDialog.getLatestDialog();
        assertEquals("我要投稿", first.getTitleView().getText().toString());
        first.getCancelButton().performClick();
        assertEquals("点击登录", text(main, R.id.tv_mine_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_points).getVisibility());

        login(main, "13712346201");
        // The logged-in card masks the number, keeping the first three and last four digits.
        assertEquals("137****6201", text(main, R.id.tv_mine_name));
        String accid = AppTestRunner.server().accidOf(1, "13712346201");
        // The expected points are read from the server, so the check holds whatever amount the
        // sign-up grants.
        assertEquals("积分 " + AppTestRunner.server().pointsOf(accid), text(main, R.id.tv_mine_points));
        // Keeping the latest dialog and reloading the page shows the flag was consumed: no new
        // dialog appears while the config is unchanged.
        Dialog latest = ShadowDialog.getLatestDialog();
        reloadMine(main);
        assertTrue(ShadowDialog.getLatestDialog() == latest);

        // a later start fetches the config again, and the page's next load shows the dialog again
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor("the config", 20000, () -> PrefUtils.get(main, "contril_dialog", false));
        reloadMine(main);
        ContributeDialog dialog = (ContributeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getConfirmButton().performClick();
        // Confirming opens IntegralActivity with the contribute page and the account name appended
        // as accountname.
        Intent integral = next(main, IntegralActivity.class);
        assertEquals(AppUrls.serverBase + "/page/contribute.html?accountname=13712346201",
                integral.getStringExtra("url"));
        // a second tap on the button opens the same address
        dialog.getConfirmButton().performClick();
        assertEquals(integral.getStringExtra("url"), next(main, IntegralActivity.class).getStringExtra("url"));
    }

    /** A destroyed main screen and its Mine page no longer observe the account and the messages. */
    @Test
    public void destroyedMainScreenStopsObserving() {
        // Repeats openMine's start but stops before MainActivity is set up, so the two singletons'
        // observer counts are taken without it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        AccountManager accounts = AccountManager.getInstance(guide);
        com.oa.eastfirst.message.MessageManager messages = com.oa.eastfirst.message.MessageManager.getInstance(guide);
        int observers = accounts.countObservers() + messages.countObservers();
        // Running setup through destroy must unregister everything setup registered; equal totals
        // prove no observer leaked, whatever number the screen and its Mine page added.
        Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        assertEquals(observers, accounts.countObservers() + messages.countObservers());
    }

    private static void reloadMine(MainActivity main) {
        // Leaving the tab and coming back makes the Mine page load again, which is when it checks
        // the contribution flag.
        main.findViewById(R.id.rb_bottom_found).performClick();
        main.findViewById(R.id.rb_bottom_mine).performClick();
        settle(300);
    }

    /** Online: the server's favourites, pull to refresh, select all / none, delete on the server. */
    @Test
    public void favouritesFromServerAreRefreshedAndDeleted() {
        MainActivity main = openMine();
        login(main, "13712346202");
        String accid = AppTestRunner.server().accidOf(1, "13712346202");
        // Added while online through FavoritesManager; the server count poll confirms both uploads
        // before the screen opens.
        FavoritesManager.getInstance().addFavorite(article("1001", "a"), new DialogCallback(main, null));
        FavoritesManager.getInstance().addFavorite(article("1002", "b"), new DialogCallback(main, null));
        waitFor("two favourites on the server", 20000, () -> AppTestRunner.server().favoriteCount(accid) == 2);

        final FavoritesActivity fav = open(main, R.id.rl_mine_favorite, FavoritesActivity.class);
        waitFor("the list", 20000, () -> rows(fav) == 2);
        assertEquals(View.GONE, fav.emptyView.getVisibility());
        // Pull refresh is allowed online outside edit mode; the listener is called directly
        // because no touch gesture is simulated.
        assertTrue(fav.canPullRefresh());
        fav.new PullRefreshListener().onRefresh();
        waitFor("更新成功", 20000, () -> ShadowToast.showedToast("更新成功"));

        // Edit mode turns pull refresh off.
        fav.editButton.performClick();
        assertFalse(fav.canPullRefresh());
        fav.deleteButton.performClick();                     // nothing selected: ignored
        assertEquals(2, AppTestRunner.server().favoriteCount(accid));
        // Select all toggles: the first tap selects every row, the second clears the selection,
        // and the third selects all again for the delete.
        fav.selectAllButton.performClick();
        assertTrue(fav.allSelected && fav.hasSelection);
        fav.selectAllButton.performClick();
        assertFalse(fav.hasSelection);
        fav.selectAllButton.performClick();
        fav.deleteButton.performClick();
        waitFor("删除成功", 20000, () -> ShadowToast.showedToast("删除成功"));
        assertEquals(0, AppTestRunner.server().favoriteCount(accid));
        // The server is emptied first; the settle lets the list redraw before rows and the empty
        // view are read.
        settle(500);
        assertEquals(0, rows(fav));
        assertEquals(View.VISIBLE, fav.emptyView.getVisibility());
    }

    /** Offline: the local favourites, no pull refresh, the local delete. */
    @Test
    public void favouritesOfflineAreLocal() {
        MainActivity main = openMine();
        // No account is signed in, so the favourite goes straight into LocalDataManager, which the
        // screen then reads instead of the server.
        LocalDataManager.getInstance(main).addFavorite("", article("1003", "c"));
        final FavoritesActivity fav = open(main, R.id.rl_mine_favorite, FavoritesActivity.class);
        settle(200);
        assertEquals(1, rows(fav));
        assertFalse(fav.canPullRefresh());
        fav.editButton.performClick();
        fav.selectAllButton.performClick();
        fav.deleteButton.performClick();
        settle(200);
        // The local delete reports at once, so a short settle is enough before reading the toast.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LocalDataManager.getInstance(main).getFavorites().size());
        assertEquals(View.VISIBLE, fav.emptyView.getVisibility());
    }

    /** The paged history with its hint, an item opens the article, clearing empties it. */
    @Test
    public void historyPagesOpensAndClears() {
        MainActivity main = openMine();
        HistoryStore store = HistoryStore.getInstance(main);
        // Twenty-five items with read times 1000 to 1024, so h24 is the newest; a first page of 20
        // leaves 5 for the second.
        for (int i = 0; i < 25; i++) {
            HistorysItem item = new HistorysItem();
            item.setUrl(AppUrls.serverBase + "/news/a/h" + i + ".html");
            item.setTopic("历史" + i);
            item.setReadTime(1000L + i);
            store.add(item);
        }
        final HistoryReadActivity history = open(main, R.id.rl_mine_history, HistoryReadActivity.class);
        assertEquals("共为您保存了最近25条阅读记录", history.hintView.getText().toString());
        waitFor("page 1", 20000, () -> history.adapter.getCount() == 20);
        // The list is ordered by read time, newest first.
        assertEquals("历史24", history.items.get(0).getTopic());
        // Idling five seconds lets the hint's delayed hide run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, history.hintView.getVisibility());

        // Robolectric does no layout by itself. The list is scrolled to its last loaded row and
        // then measured and laid out at 480×800. Only after that does the listener, called with
        // the idle scroll state 0, see the bottom and load page 2.
        android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.listview);
        list.setSelection(19);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        new HistoryScrollListener(history).onScrollStateChanged(list, 0);
        waitFor("page 2 at the bottom", 20000, () -> history.adapter.getCount() == 25);

        // Position 0 is the newest item, h24; the detail intent's bundle carries the type
        // "history".
        list.performItemClick(null, 0, 0);
        Intent detail = next(history, NewsDetailActivity.class);
        assertEquals("history", detail.getBundleExtra("topnewsinfo").getString("type"));
        assertEquals(AppUrls.serverBase + "/news/a/h24.html", detail.getBundleExtra("topnewsinfo").getString("url"));

        // The right button asks for confirmation first; its ok button empties both the screen and
        // the store.
        history.rightButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.clean_history_ok).performClick();
        waitFor("cleared", 20000, () -> !confirm.isShowing());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.noHistoryLayout.getVisibility());
        assertEquals(0, history.adapter.getCount());
        assertEquals(0, store.getHistoryCount());
    }

    /** Empty content and a bad contact are refused; the feedback reaches the server, the first one per account is rewarded. */
    @Test
    public void feedbackIsValidatedAndSubmitted() {
        MainActivity main = openMine();
        login(main, "13712346203");
        String accid = AppTestRunner.server().accidOf(1, "13712346203");
        // The feedback counter is read first so later checks compare differences, not totals.
        int before = AppTestRunner.server().statCount("feedback");
        FeedbackActivity fb = open(main, R.id.rl_mine_feedback, FeedbackActivity.class);
        // With an empty suggestion the submit is refused.
        fb.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.edit_suggestion)).setText("离线下载很好用");
        ((EditText) fb.findViewById(R.id.edit_contact)).setText("abc");
        // A contact of "abc" is refused as well, and nothing reaches the server.
        fb.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppTestRunner.server().statCount("feedback"));

        int points = AppTestRunner.server().pointsOf(accid);
        ((EditText) fb.findViewById(R.id.edit_contact)).setText("13712346203");
        fb.findViewById(R.id.btn_submit).performClick();
        waitFor("finished", 20000, fb::isFinishing);
        assertEquals("您的意见或建议已经提交到后台，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, AppTestRunner.server().statCount("feedback"));
        // The first feedback adds 30 points; the award arrives asynchronously, hence the poll.
        waitFor("first-feedback points", 20000, () -> AppTestRunner.server().pointsOf(accid) == points + 30);

        // The second feedback leaves the contact empty and is still accepted. It reaches the
        // server, but the points stay at +30, so only the first one is rewarded.
        FeedbackActivity again = open(main, R.id.rl_mine_feedback, FeedbackActivity.class);
        ((EditText) again.findViewById(R.id.edit_suggestion)).setText("再提一条");
        again.findViewById(R.id.btn_submit).performClick();
        waitFor("finished", 20000, again::isFinishing);
        settle(300);
        assertEquals(before + 2, AppTestRunner.server().statCount("feedback"));
        assertEquals(points + 30, AppTestRunner.server().pointsOf(accid));
    }
}
