/*
 * Exercises the subscribe tab: the category list (list_menu), the catalogue list (list_content) of
 * the chosen category, cache and retry, each row's subscribe button and the channel page a row
 * opens. Its static helpers are shared with the ranks and search tests. startMain walks the
 * welcome, guide and main activities as the app launches them, row lays a ListView out so its
 * children exist, setOnline swaps Robolectric's active network, records counts server statistics
 * and parcel round-trips an intent. Tests take server counts before acting, then wait for exactly
 * one more record.
 */
package com.oa.eastfirst.view;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.GuideActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.SubScribtActivity;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.oa.eastfirst.domain.SubCatagoryAndCatalogtInfo;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.PrefUtils;
import stub.server.StandInServer;

/** The subscribe tab's category and catalogue lists. */
@RunWith(AppTestRunner.class)
public class SubscribeTabTest {

    /** Welcome, guide, then the main screen with the server's channels, as the app opens them. */
    public static MainActivity startMain() {
        // settle(1500) lets the welcome screen run long enough to start its next activity; that
        // intent, and then the guide's, is passed to buildActivity so each screen gets the extras
        // the previous one set.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // More than three titles is taken as the sign that the server's channel list has arrived.
        waitFor("the server's channels", 30000, () -> activity.getTitleInfos() != null
                && activity.getTitleInfos().size() > 3);
        return activity;
    }

    /** The laid-out row of a list at a position. */
    public static View row(ListView list, int position) {
        // An exact 480 × 4000 measure and layout makes the ListView create rows for every position
        // that fits. Children are indexed from the first visible position, so position 3 with
        // first visible 0 is child 3; a position past the laid-out rows gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String rowTitle(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_title)).getText().toString();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // Online installs a connected Wi-Fi NetworkInfo as the active network; offline
            // installs none.
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Statistics records of a kind for a title and type (1 subscribe, 0 cancel). */
    public static int records(StandInServer server, String kind, String title, String type) {
        // Field 3 holds the title and field 4 the type, so every record of the kind needs at least
        // five fields.
        int n = 0;
        for (String[] r : server.statRecords(kind)) {
            if (title.equals(r[3]) && type.equals(r[4])) {
                n++;
            }
        }
        return n;
    }

    /** The intent as another activity receives it: parcelled, so its lists are copies, as on a device. */
    public static Intent parcel(Intent in) {
        // After writing, the read position goes back to 0 so createFromParcel reads from the
        // start. The extras class loader lets app classes in the extras be rebuilt, and recycle in
        // finally returns the parcel even if reading throws.
        android.os.Parcel p = android.os.Parcel.obtain();
        try {
            in.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent out = Intent.CREATOR.createFromParcel(p);
            out.setExtrasClassLoader(SubscribeTabTest.class.getClassLoader());
            return out;
        } finally {
            p.recycle();
        }
    }

    /**
     * Set by each test through startMain; menu and content are looked up again on every visit to
     * the tab.
     */
    private MainActivity main;
    private ListView menu;
    private ListView content;

    private void openSubscribeTab() {
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        // settle(200) lets the tab switch finish before the two lists are looked up.
        settle(200);
        menu = (ListView) main.findViewById(R.id.list_menu);
        content = (ListView) main.findViewById(R.id.list_content);
    }

    /** The cached catalogue shows first; the fresh one is fetched, stored and shown on the next visit. */
    @Test
    public void cachedCatalogueShowsFirstThenTheFreshOne() {
        main = startMain();
        // One cached category "huancun" with a single catalogue "旧栏目" is stored under
        // "sub_catagory", so the tab can show it before the server replies.
        List<TitleInfo> cats = new ArrayList<TitleInfo>(Arrays.asList(new TitleInfo("huancun", "缓存", "")));
        Map<String, List<SubscribtCatalogInfo>> map = new HashMap<String, List<SubscribtCatalogInfo>>();
        map.put("huancun", new ArrayList<SubscribtCatalogInfo>(Arrays.asList(
                new SubscribtCatalogInfo("旧栏目", "", "jiulanmu", "huancun", 3, "", 0, 1, 0))));
        DataStore.put(main, "data", "sub_catagory", new SubCatagoryAndCatalogtInfo(cats, map));

        openSubscribeTab();
        waitFor("the cached categories", 20000, () -> menu.getAdapter().getCount() == 1);
        assertEquals("旧栏目", rowTitle(content, 0));
        // The fresh catalogue, with 6 categories, replaces the cache in storage while the cached
        // one is still showing.
        waitFor("the fresh catalogue stored", 30000, () -> ((SubCatagoryAndCatalogtInfo) DataStore.get(main,
                "data", "sub_catagory")).getCatagoryList().size() == 6);

        // Leaving for the news tab and coming back reads storage again, now showing 6 categories,
        // the first "汽车" with 2 catalogues.
        main.findViewById(R.id.rb_bottom_news).performClick();
        openSubscribeTab();
        waitFor("the fresh categories", 20000, () -> menu.getAdapter().getCount() == 6);
        assertEquals("汽车", ((TextView) row(menu, 0).findViewById(R.id.text_catagory)).getText().toString());
        assertEquals(2, content.getAdapter().getCount());
        assertEquals("新能源汽车", rowTitle(content, 0));

        // Tapping category row 1 swaps the catalogue list to its own two entries in server order.
        row(menu, 1).performClick();
        settle(100);
        assertEquals(2, content.getAdapter().getCount());
        assertEquals("中超", rowTitle(content, 0));
        assertEquals("NBA", rowTitle(content, 1));
    }

    /** Offline with no cache the failure panel shows; a tap on it, online again, loads the categories. */
    @Test
    public void failurePanelRetriesTheCatalogue() {
        main = startMain();
        // Offline only after startMain, so the channels have loaded but the catalogue request
        // fails, and this test stored no cache.
        setOnline(false);
        openSubscribeTab();
        // The failure panel sits under the category list's grandparent, not inside the list.
        final View panel = ((View) menu.getParent().getParent()).findViewById(R.id.content_onsearch);
        final TextView text = (TextView) panel.findViewById(R.id.text_onsearch);
        waitFor("the failure panel", 20000, () -> "网络开小差，刷新试试".equals(text.getText().toString()));
        assertEquals(View.VISIBLE, panel.getVisibility());

        setOnline(true);
        panel.performClick();
        waitFor("the categories", 30000, () -> menu.getAdapter().getCount() == 6);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** A row's button subscribes and unsubscribes: user channels, prefs, toasts, order statistics, the count. */
    @Test
    public void rowButtonSubscribesAndUnsubscribes() {
        main = startMain();
        StandInServer server = AppTestRunner.server();
        openSubscribeTab();
        waitFor("the categories", 30000, () -> menu.getAdapter().getCount() == 6);
        // Taken once; the assertions below read the same live list the app changes.
        ArrayList<TitleInfo> user = main.getNewsPager().getUserTitles();
        // Counted before the tap so each wait expects exactly one new record.
        int subscribes = records(server, "order", "二手车", "1");
        int cancels = records(server, "order", "二手车", "0");

        // Row 1 is "二手车", not yet subscribed: the tap puts it at index 2 of the user channels,
        // appends "|二手车|" to subscribe_channel and sets subscribe_channel_count to 2.
        row(content, 1).findViewById(R.id.text_sub).performClick();
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals("二手车", user.get(2).getName());
        assertTrue(PrefUtils.getString(main, "subscribe_channel", "").endsWith("|二手车|"));
        assertEquals(2, PrefUtils.getInt(main, "subscribe_channel_count", 0));
        waitFor("the order statistic", 20000, () -> records(server, "order", "二手车", "1") == subscribes + 1);
        // the catalogue's count follows the record: one visit stores the new catalogue, the next shows it
        main.findViewById(R.id.rb_bottom_news).performClick();
        openSubscribeTab();
        waitFor("the new count stored", 20000, () -> ((SubscribtCatalogInfo) ((List<?>) DataStore.get(main, "data",
                "sub_catalog")).get(1)).getOrder() == 3);
        main.findViewById(R.id.rb_bottom_news).performClick();
        openSubscribeTab();
        waitFor("the new count", 20000, () -> content.getAdapter().getCount() == 2
                && "3订阅".equals(((TextView) row(content, 1).findViewById(R.id.text_detail)).getText().toString()));

        // The same button now cancels: the channel leaves the user list and the preference, and
        // the count drops to 1.
        row(content, 1).findViewById(R.id.text_sub).performClick();
        assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(user.contains(new TitleInfo("", "二手车", "")));
        assertFalse(PrefUtils.getString(main, "subscribe_channel", "").contains("|二手车|"));
        assertEquals(1, PrefUtils.getInt(main, "subscribe_channel_count", 0));
        waitFor("the cancel statistic", 20000, () -> records(server, "order", "二手车", "0") == cancels + 1);
    }

    /** Two rows' buttons in a row, with no rebind between: the stored channels keep both changes. */
    @Test
    public void twoRowButtonsInARowKeepBothChanges() {
        main = startMain();
        openSubscribeTab();
        waitFor("the categories", 30000, () -> menu.getAdapter().getCount() == 6);
        // Row 0 (新能源汽车, already subscribed) cancels and row 1 (二手车) subscribes with no rebind
        // between, so the stored string must end in "|二手车|" and no longer hold "|新能源汽车|".
        row(content, 0).findViewById(R.id.text_sub).performClick();
        row(content, 1).findViewById(R.id.text_sub).performClick();
        String channels = PrefUtils.getString(main, "subscribe_channel", "");
        assertTrue(channels, channels.endsWith("|二手车|"));
        assertFalse(channels, channels.contains("|新能源汽车|"));
    }

    /** A catalogue already among the user's channels shows as subscribed; past 50 channels none is added. */
    @Test
    public void subscribedCatalogueAndTheLimitOfFifty() {
        main = startMain();
        openSubscribeTab();
        waitFor("the categories", 30000, () -> menu.getAdapter().getCount() == 6);
        ArrayList<TitleInfo> user = main.getNewsPager().getUserTitles();
        // A probe with only the name set must be found among the user channels before its row is
        // tapped.
        assertTrue(user.contains(new TitleInfo("", "新能源汽车", "")));
        // the server's user channels hold 新能源汽车, so its row cancels
        row(content, 0).findViewById(R.id.text_sub).performClick();
        assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(user.contains(new TitleInfo("", "新能源汽车", "")));

        // Generated titles fill the live list to exactly 50, so the next subscribe is refused: the
        // toast shows, the size stays 50 and the preference gains nothing.
        while (user.size() < 50) {
            user.add(new TitleInfo("t" + user.size(), "频道" + user.size(), ""));
        }
        row(content, 1).findViewById(R.id.text_sub).performClick();
        assertEquals("亲，订阅条数过多！", ShadowToast.getTextOfLatestToast());
        assertEquals(50, user.size());
        assertFalse(PrefUtils.getString(main, "subscribe_channel", "").contains("二手车"));
    }

    /** A catalogue row opens its channel page (request 100); the lists it returns reach the main screen. */
    @Test
    public void catalogueRowOpensChannelPageAndReturnsLists() {
        main = startMain();
        openSubscribeTab();
        waitFor("the categories", 30000, () -> menu.getAdapter().getCount() == 6);
        // A tap on the row body, not its button, starts SubScribtActivity for result with request
        // code 100, key "二手车" and from 2.
        row(content, 1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubScribtActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals("二手车", started.intent.getStringExtra("key"));
        assertEquals(2, started.intent.getIntExtra("from", 0));

        // The page gets a parcelled copy, as another activity would; tapping the title bar's right
        // control, then the left one, finishes it with result code 100.
        SubScribtActivity page = Robolectric.buildActivity(SubScribtActivity.class, parcel(started.intent)).setup().get();
        page.findViewById(R.id.text_titlebar_right).performClick();
        page.findViewById(R.id.imgbtn_titlebar_left).performClick();
        assertTrue(page.isFinishing());
        org.robolectric.shadows.ShadowActivity pageShadow = shadowOf(page);
        assertEquals(100, pageShadow.getResultCode());
        // The result intent is parcelled too, so the main screen sees the page's lists only
        // through the returned data; after settle, "二手车" is at index 2 of the user titles.
        shadowOf(main).receiveResult(started.intent, pageShadow.getResultCode(), parcel(pageShadow.getResultIntent()));
        settle(100);
        assertEquals("二手车", main.getNewsPager().getUserTitles().get(2).getName());
        // the subscribe tab is refreshed: the row now shows as subscribed, so a tap cancels
        row(content, 1).findViewById(R.id.text_sub).performClick();
        assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
    }
}
