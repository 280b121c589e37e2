/*
 * Drives the ranks tab of the main screen through Robolectric, against the server that
 * AppTestRunner.server() exposes. openRanksTab resets the static channel choice, starts the app,
 * sets connectivity and climbs to the RanksView. Each test then takes the current child of
 * fl_content: a FoundView for news rankings or a UserRankView for the user ranking. Helpers create
 * phone accounts, count reads through the server's /stat/read endpoint and log in, so ranking data
 * exists before the tab loads it.
 */
package com.oa.eastfirst.view;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.view.SubscribeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.LoginActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.PrefUtils;
import stub.server.StandInServer;

/** The ranks tab. */
@RunWith(AppTestRunner.class)
public class RanksTabTest {

    private MainActivity main;

    /**
     * keyWords and channelname are static, so they keep whatever an earlier test in the same JVM
     * left; resetting them before startMain makes every test begin on "全部".
     */
    private RanksView openRanksTab(boolean online) {
        // a new process starts with the static channel choice unset
        FoundView.keyWords = "all";
        FoundView.channelname = "全部";
        main = SubscribeTabTest.startMain();
        // Connectivity is set only after startMain returns, so it governs the ranks tab's loads,
        // not startMain's wait for the server's channels.
        SubscribeTabTest.setOnline(online);
        main.findViewById(R.id.rb_bottom_found).performClick();
        View v = main.findViewById(R.id.rg_content_top);
        // Climbs the parent chain from rg_content_top until it meets the RanksView, so that view
        // must sit inside one.
        while (!(v instanceof RanksView)) {
            v = (View) v.getParent();
        }
        return (RanksView) v;
    }

    /**
     * Collects each loaded entry's topic in list order, so a failing assertion can print what was
     * loaded.
     */
    private static List<String> topics(FoundView found) {
        List<String> list = new ArrayList<String>();
        for (TopNewsInfo info : found.newsData) {
            list.add(info.getTopic());
        }
        return list;
    }

    /** Realtime ranking of all channels; the channel menu; 7 days and all time for one channel; pull refresh. */
    @Test
    public void hotNewsRankingByChannelAndPeriod() {
        RanksView ranks = openRanksTab(true);
        final FoundView found = (FoundView) ((android.view.ViewGroup) ranks.findViewById(R.id.fl_content)).getChildAt(0);
        waitFor("the realtime ranking", 30000, () -> found.listview_news.getVisibility() == View.VISIBLE);
        // Although openRanksTab set keyWords to "all", the first realtime load is expected to
        // leave it at "toutiao", with 12 entries.
        assertEquals("toutiao", FoundView.keyWords);
        assertEquals(12, found.newsData.size());

        found.btn_menu.performClick();
        assertTrue(found.isShowing);
        assertEquals("收起", found.btn_menu.getText().toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.channel_menu_grid);
        assertEquals("全部", ((com.oa.eastfirst.domain.TitleInfo) grid.getAdapter().getItem(0)).getName());
        // The scan keeps the last index named "体育" and stays -1 if none matches, so the menu
        // position is not hard-coded.
        int sport = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("体育".equals(((com.oa.eastfirst.domain.TitleInfo) grid.getAdapter().getItem(i)).getName())) {
                sport = i;
            }
        }
        // getView builds a fresh row whose click selects the channel; settle(100) lets posted work
        // run so the popup has closed before it is checked.
        grid.getAdapter().getView(sport, null, grid).performClick();
        settle(100);
        assertFalse(popup.isShowing());
        assertEquals("体育", found.btn_menu.getText().toString());
        // The chosen channel has 2 entries against 12 for all channels, so the size change shows
        // its ranking has loaded.
        waitFor("the channel's realtime ranking", 30000, () -> found.newsData.size() == 2);

        found.rb_rank_7days.performClick();
        // Checked straight after the click, before any reply can arrive.
        assertEquals("正在加载", found.text_onsearch.getText().toString());
        waitFor("the 7-day ranking", 30000, () -> found.listview_news.getVisibility() == View.VISIBLE);
        assertEquals(2, found.newsData.size());
        assertTrue(topics(found).toString(), topics(found).contains("NBA常规赛：湖人加时险胜勇士"));

        found.rb_rank_all.performClick();
        waitFor("the all-time ranking", 30000, () -> found.listview_news.getVisibility() == View.VISIBLE);
        assertEquals(com.oa.eastfirst.config.AppUrls.thirtyDaysRankUrl, found.typeUrl);
        assertEquals(2, found.newsData.size());

        // Clearing recorded toasts means only this refresh's toast can satisfy the wait; onRefresh
        // is called on a new inner listener bound to found, as a pull gesture would call it.
        ShadowToast.reset();
        found.new PullRefreshListener().onRefresh();
        waitFor("the refresh", 30000, () -> ShadowToast.showedToast("刷新成功"));
        assertEquals(2, found.newsData.size());
    }

    /** Offline the retry panel shows; a tap on it, online again, loads the ranking. */
    @Test
    public void hotNewsRetryPanel() {
        // Offline from the start, so the first load fails; the retry tap comes only after
        // connectivity is restored.
        RanksView ranks = openRanksTab(false);
        final FoundView found = (FoundView) ((android.view.ViewGroup) ranks.findViewById(R.id.fl_content)).getChildAt(0);
        waitFor("the no-network panel", 20000, () -> "网络开小差，刷新试试".equals(found.text_onsearch.getText().toString()));
        SubscribeTabTest.setOnline(true);
        found.content_onsearch.performClick();
        waitFor("the ranking", 30000, () -> found.listview_news.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.content_onsearch.getVisibility());
    }


    /**
     * The password is "pw" plus the digits from index 7, e.g. 13712340471 gives pw0471; login
     * derives the same one, so both must change together.
     */
    private static String account(String phone) {
        return AppTestRunner.server().createPhoneAccount(phone, "pw" + phone.substring(7));
    }

    /** Set-up: article reads counted for an account, as the read report makes them (enough to rank in the top 10). */
    private static void read(String accid, int times) throws Exception {
        // Each GET records one read for the account; the stream is opened only to send the request
        // and closed unread.
        for (int i = 0; i < times; i++) {
            InputStream in = new URL(AppTestRunner.server().baseUrl() + "/stat/read?accid=" + accid).openStream();
            in.close();
        }
    }

    private static void login(String phone) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw" + phone.substring(7));
        login.findViewById(R.id.btn_login).performClick();
        // Polls AccountManager until it reports the account online, so later screens see a
        // logged-in user.
        waitFor("login", 30000, () -> AccountManager.getInstance(login).isOnLine());
    }

    /**
     * Every row goes through row, which lays the list out at 4000 pixels, so all rows must fit in
     * that height.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.text_username)).getText().toString());
        }
        return names;
    }

    /** The user ranking with your own rank, fetched once a day and served from the database after that. */
    @Test
    public void userRankingOncePerDayWithOwnRank() throws Exception {
        // Eight reads put this account in the top 10; its name shows masked as 137****0471, first
        // three and last four digits.
        String accid = account("13712340471");
        read(accid, 8);
        login("13712340471");
        RanksView ranks = openRanksTab(true);
        ranks.findViewById(R.id.rb_top_userrank).performClick();
        final UserRankView users = (UserRankView) ((android.view.ViewGroup) ranks.findViewById(R.id.fl_content)).getChildAt(0);
        final ListView list = (ListView) users.findViewById(R.id.lv_user_rank);
        final TextView self = (TextView) users.findViewById(R.id.tv_self_rank);
        users.findViewById(R.id.rb_rank_read).performClick();
        users.findViewById(R.id.rb_rank_week).performClick();
        waitFor("the read ranking", 30000, () -> list.getAdapter() != null && !users.isShowing);
        assertTrue(names(list).contains("137****0471"));
        assertEquals(View.VISIBLE, self.getVisibility());
        assertTrue(self.getText().toString(), self.getText().toString().matches("我的成绩：\\d+"));
        // A server fetch is kept in preferences: rank_limit 10, the raw JSON with self_data in
        // userRank, and the fetch time in rank_refrsh_time, here within the last minute.
        assertEquals(10, PrefUtils.getInt(main, "rank_limit", 0));
        assertTrue(PrefUtils.getString(main, "userRank", "").contains("self_data"));
        long fetched = PrefUtils.getLong(main, "rank_refrsh_time", 0);
        assertTrue(System.currentTimeMillis() - fetched < 60000);

        // the same day: the stored list, without a newcomer
        String other = account("13712340472");
        // Nine reads outrank the first account, so this one would appear in a new fetch; its
        // absence proves initNews served the stored list.
        read(other, 9);
        users.initNews();
        waitFor("the stored ranking", 30000, () -> !users.isShowing);
        assertFalse(names(list).contains("137****0472"));

        // a new day: fetched again
        PrefUtils.putLong(main, "rank_refrsh_time", fetched - 24L * 3600 * 1000);
        users.initNews();
        waitFor("the fresh ranking", 30000, () -> !users.isShowing && names(list).contains("137****0472"));
    }

    /** The weekly points ranking shows the own weekly value, from the stored own rank. */
    @Test
    public void weeklyPointsRankShowsTheOwnWeeklyValue() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        account("13712340473");
        login("13712340473");
        // With the fetch time now and userRank holding income_week 3 and income_all 9, the loader
        // serves this stored JSON; the weekly "3", not the all-time "9", must come back as the
        // self value.
        PrefUtils.putLong(app, "rank_refrsh_time", System.currentTimeMillis());
        PrefUtils.putString(app, "userRank",
                "{\"status\":true,\"show_self\":true,\"self_data\":{\"income_week\":\"3\",\"income_all\":\"9\"}}");
        // A one-element array lets the anonymous callback pass its result to the waitFor lambda,
        // since captured locals must be effectively final.
        final Object[] got = {null};
        new com.oa.eastfirst.account.request.RankLoader().loadRank(app, 2, 3,
                new com.oa.eastfirst.account.request2.DialogCallback(app, null) {
                    @Override
                    public boolean OnSucess(Object data) {
                        got[0] = data;
                        return true;
                    }
                });
        waitFor("the ranking", 20000, () -> got[0] != null);
        assertEquals("3", ((com.oa.eastfirst.domain.RankInfo) got[0]).getSelfValue());
    }
}
