/*
 * Tests the general news channels (GeneralNewsFragment) and holds helpers the other tests use.
 * startApp walks welcome, guide and main as on a first start, and setOnline switches the shadow
 * ConnectivityManager's active network. render forces a layout tall enough that every row exists
 * as a child, and pullDown and dragUp send synthetic touch sequences. Each test seeds state
 * through NewsCache, the "validTime" preference prefixed by the channel code, and the
 * "top20news_id" preference suffixed by it. It then checks what the fragment shows and what it
 * writes back.
 */
package com.oa.eastfirst.fragemnt;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.GuideActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.oa.eastfirst.data.NewsCache;
import com.oa.eastfirst.data.NewsDataSource;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.CacheUtil;
import com.oa.eastfirst.util.PrefUtils;

/** News tab lists: cache, network, refresh, paging and opening from a channel list. */
@RunWith(AppTestRunner.class)
public class NewsTabListTest {

    /** Welcome → guide → main, as on a first start; the news tab shows the server's channels. */
    public static MainActivity startApp() {
        // setup runs the activity to resumed, and settle(1500) gives the welcome screen time to
        // start its next activity, so that the intent exists.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The guide is built from the intent the welcome screen started, and its button starts
        // main, whose intent main is built from.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models being offline, and online is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Lays the list out tall enough for every row, as scrolling through it would. */
    public static void render(android.widget.AbsListView list) {
        // Measuring exactly 480 by 20000 pixels lays out far more rows than a screen would, so
        // getChildAt(n) reaches row n and the last rows count as visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    /**
     * Index 0 is the first user channel, the headlines.
     */
    static GeneralNewsFragment headlines(MainActivity main) {
        return (GeneralNewsFragment) main.getNewsPager().getFragments().get(0);
    }

    static List<String> rowkeys(List<TopNewsInfo> news) {
        List<String> keys = new ArrayList<String>();
        for (TopNewsInfo n : news) {
            keys.add(n.getRowkey());
        }
        return keys;
    }

    static String headerText(GeneralNewsFragment f) {
        return ((TextView) f.listView.findViewById(R.id.refresh_state_text)).getText().toString();
    }

    /** A pull down that starts fromY pixels below the list's top. */
    static void pullDown(ListView list, int fromY) {
        // All events share the down time t, and their event times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        // The down lands at fromY and the moves go to 150 and then 900. For fromY 10 this is an
        // 890-pixel drag downward.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** A slow drag upward by dy pixels, lifted without a fling. */
    static void dragUp(ListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Each move goes up 10 pixels, 50 ms apart. For dy 30 there are three moves, ending at y
        // 270, and for dy 250 there are 25 moves, ending at y 50.
        for (int i = 1; i <= dy / 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, 300 - 10 * i, 0));
        }
        // The up comes at t+5000, long after the last move and at the same y, so the list sees
        // near-zero velocity and does not fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 300 - dy, 0));
        // Lets the list's post-touch work run before the caller checks it.
        settle(100);
    }

    /** Empty cache → network, open an article, search box. */
    @Test
    public void emptyCacheLoadsFromServerThenOpensArticleAndSearch() throws Exception {
        final MainActivity main = startApp();
        final GeneralNewsFragment f = headlines(main);
        // An empty cache means the first load comes from the network, which returns 12 headlines.
        waitFor("the headlines from the server", 20000, () -> f.displayedNews.size() == 12);
        assertEquals(12, new NewsCache(main, "", "toutiao", null).loadCachedNews().size());
        // The load stores an expiry more than 1,000,000 ms past now, so the cache counts as fresh
        // later.
        assertTrue(PrefUtils.getLong(main, "toutiaovalidTime", 0L) > System.currentTimeMillis() + 1000000L);
        // The server has nothing after the last row; that is the end of the list, not an error.
        render(f.listView);
        waitFor("the end of the list", 20000, () -> f.loadState == f.STATE_NO_MORE);
        render(f.listView);
        assertEquals(View.GONE, f.loadMoreErrorView.getVisibility());

        render(f.listView);
        TopNewsInfo second = f.displayedNews.get(1);
        // Child 2 is displayedNews index 1, because the header takes row 0. The bundle's idx
        // carries the clicked position, "2".
        f.listView.performItemClick(f.listView.getChildAt(2), 2, 0);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Headline details open for result, with request code 50.
        assertEquals(50, opened.requestCode);
        Bundle info = opened.intent.getBundleExtra("topnewsinfo");
        assertEquals(second.getUrl(), info.getString("url"));
        assertEquals("2", info.getString("idx"));
        assertEquals("toutiao", info.getString("type"));
        // imageurl is the src of the first mini image. For the text-only item below it is null.
        assertEquals(second.getMiniimg().get(0).getSrc(), info.getString("imageurl"));
        assertTrue(CacheUtil.getString(main, "news_ids_cache", "").contains(second.getUrl()));
        // a text-only item, with no mini images, opens too
        TopNewsInfo third = f.displayedNews.get(2);
        third.getMiniimg().clear();
        f.listView.performItemClick(f.listView.getChildAt(3), 3, 0);
        info = shadowOf(main).getNextStartedActivityForResult().intent.getBundleExtra("topnewsinfo");
        assertEquals(third.getUrl(), info.getString("url"));
        assertNull(info.getString("imageurl"));

        // The search bar sits in the list header. The search screen opens with type 0 and both
        // channel lists, 6 user and 2 other.
        f.listView.findViewById(R.id.refresh_search_bar).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("type", -1));
        assertEquals(6, ((List<?>) search.getSerializableExtra("userChannelList")).size());
        assertEquals(2, ((List<?>) search.getSerializableExtra("otherChannelList")).size());

        // the 社会 page shown again with its news expired asks the pager to reload that page, not the first
        final GeneralNewsFragment society = (GeneralNewsFragment) main.getNewsPager().getFragments().get(1);
        waitFor("the 社会 news", 20000, () -> society.displayedNews.size() > 0 && !society.isRefreshing());
        // An expiry of 0 marks the 社会 news as expired. Sending what 0 to that fragment's
        // mainHandler triggers its check here.
        PrefUtils.putLong(main, "shehuivalidTime", 0L);
        society.mainHandler.sendEmptyMessage(0);
        settle(100);
        // selectedIndex is private, so reflection reads it. A value of 1 shows the reload went to
        // 社会's page rather than page 0.
        java.lang.reflect.Field selected = main.getNewsPager().getClass().getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        assertEquals(1, selected.get(main.getNewsPager()));
    }

    /** A fresh cache shows without a network load; next page by the last row key, retry, end. */
    @Test
    public void freshCacheThenLoadMoreRetriesAndStopsAtTheEnd() {
        Context app = RuntimeEnvironment.getApplication();
        // The data source is called directly with no context to get the server's 12 headlines, the
        // expected order for the rest of the test.
        List<TopNewsInfo> server = (List<TopNewsInfo>) new NewsDataSource(null, "", "toutiao", null)
                .getData("", "refresh", null);
        assertEquals(12, server.size());
        // Only the first five are cached, and the expiry is set 600000 ms ahead, so the cache is
        // fresh and startup shows them without a network load.
        new NewsCache(app, "", "toutiao", null).saveNews(server.subList(0, 5), 0);
        PrefUtils.putLong(app, "toutiaovalidTime", System.currentTimeMillis() + 600000L);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        // Going offline after the guide but before main means the first page can only come from
        // the cache.
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        final GeneralNewsFragment f = headlines(main);
        waitFor("the cached headlines", 20000, () -> f.listView != null && f.displayedNews.size() == 5);
        assertEquals(rowkeys(server.subList(0, 5)), rowkeys(f.displayedNews));

        // Offline, the next page fails: the error row shows.
        waitFor("the load-more error row", 20000, () -> {
            render(f.listView);
            return f.loadState == f.STATE_ERROR;
        });
        assertEquals(View.VISIBLE, f.loadMoreErrorView.getVisibility());

        setOnline(true);
        f.loadMoreErrorView.performClick();
        // The next page, asked for after the fifth row's key, brings the remaining 7 for a total
        // of 12. The cache is rewritten with all 12 in server order.
        waitFor("the next page", 20000, () -> f.displayedNews.size() == 12);
        assertEquals(rowkeys(server), rowkeys(f.displayedNews));
        assertEquals(rowkeys(server), rowkeys(new NewsCache(app, "", "toutiao", null).loadCachedNews()));
        assertEquals(f.STATE_NO_MORE, f.loadState);
        render(f.listView);
        // The pause and the size check show that the new layout did not start another load or add
        // rows.
        settle(300);
        assertEquals(12, f.displayedNews.size());

        // at the end of the data, a drag upward past the last row says there is no more
        for (int i = 0; i < 80 && f.listView.getLastVisiblePosition() < f.listView.getCount() - 2; i++) {
            dragUp(f.listView, 30);
        }
        dragUp(f.listView, 250);
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    /** Pull to refresh (hint, cache rewritten) and tap News again. */
    @Test
    public void pullToRefreshShowsHintAndTapOnNewsReloads() {
        final MainActivity main = startApp();
        final GeneralNewsFragment f = headlines(main);
        waitFor("the headlines", 20000, () -> f.displayedNews.size() == 12);
        StringBuilder seen = new StringBuilder();
        // Marks items 2 to 11 (ten urls) as seen, so when the refresh brings back the same 12,
        // items 0 and 1 are new and the hint counts 2.
        for (int i = 2; i < 12; i++) {
            seen.append(f.displayedNews.get(i).getUrl()).append(',');
        }
        PrefUtils.putString(main, "top20news_idtoutiao", seen.toString());
        NewsCache cache = new NewsCache(main, "", "toutiao", null);
        // The cache is cleared first, so the 12 cached news checked below can only have been
        // written by the refresh.
        cache.clearCache();

        render(f.listView);
        pullDown(f.listView, 10);
        waitFor("the refresh hint", 20000, () -> headerText(f).contains("为您推荐"));
        assertEquals("河南头条为您推荐2条更新", headerText(f));
        assertEquals(12, cache.loadCachedNews().size());

        settle(1200);
        // Scrolls down to row 8, so the news tab tap below has to bring the list back to row 0.
        f.listView.setSelection(8);
        render(f.listView);
        main.findViewById(R.id.rb_bottom_news).performClick();
        render(f.listView);
        assertEquals(0, f.listView.getFirstVisiblePosition());
        // The tap also reloads. The same twelve news come back, so the header shows the 暂无更新 hint.
        waitFor("the reload", 20000, () -> headerText(f).startsWith("暂无更新"));
    }
}
