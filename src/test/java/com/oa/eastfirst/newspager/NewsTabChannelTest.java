/*
 * Checks that NewsPager builds its tabs from the server's channels: one fragment per user channel,
 * GeneralNewsFragment when the search flag is 0 and SubscribeNewsFragment otherwise. The user and
 * other lists are mirrored in the ChannelManager database and the "subscribe_channel" preference.
 * The second test follows the add-channel round trip: request code 31 opens NewsSearchActivity,
 * subscribing there finishes it with result 31, and feeding that result back to main adds a
 * seventh tab and persists it.
 */
package com.oa.eastfirst.newspager;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.ChannelManageActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.GeneralNewsFragment;
import com.oa.eastfirst.fragemnt.NewsTabListTest;
import com.oa.eastfirst.fragemnt.SubscribeNewsFragment;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.view.SubscribeTabTest;

/** News tab channels: the tabs, and a channel added on the search screen coming back. */
@RunWith(AppTestRunner.class)
public class NewsTabChannelTest {

    /**
     * Lists are compared by channel names in order, so both membership and tab order are checked.
     */
    static List<String> names(List<TitleInfo> titles) {
        List<String> names = new ArrayList<String>();
        for (TitleInfo t : titles) {
            names.add(t.getName());
        }
        return names;
    }

    /** One fragment per user channel, by kind; the channel DB holds the lists. */
    @Test
    public void channelTabsFollowTheServerChannels() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        // userTitles and fragments are index-aligned, one fragment per user channel.
        assertEquals(6, pager.userTitles.size());
        assertEquals(6, pager.fragments.size());
        for (int i = 0; i < pager.userTitles.size(); i++) {
            TitleInfo t = pager.userTitles.get(i);
            // The channel name is the assertion message, so a failure tells which tab got the
            // wrong kind.
            Class<?> kind = t.getSearch() == 0 ? GeneralNewsFragment.class : SubscribeNewsFragment.class;
            assertEquals(t.getName(), kind, pager.fragments.get(i).getClass());
        }
        assertEquals("新能源汽车", pager.userTitles.get(2).getName());
        ChannelManager db = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        assertEquals(names(pager.userTitles), names(db.getUserChannels()));
        assertEquals(names(pager.otherTitles), names(db.getOtherChannels()));
        assertEquals(6, pager.viewPager.getAdapter().getCount());
        // The preference holds each user channel name wrapped in pipes, in tab order.
        assertEquals("|头条||社会||新能源汽车||体育||科技||娱乐|", PrefUtils.getString(main, "subscribe_channel", null));

        // a keyword channel not made by the user (issearch 1, isdiy 0) gets a keyword page too
        TitleInfo keyword = new TitleInfo("huanghe", "黄河", "黄河");
        keyword.setSearch(1);
        keyword.setDiy(0);
        pager.userTitles.add(keyword);
        // refreshFragments rebuilds the fragments from userTitles, so the appended keyword channel
        // becomes fragment 6.
        pager.refreshFragments();
        assertEquals(7, pager.fragments.size());
        assertEquals(SubscribeNewsFragment.class, pager.fragments.get(6).getClass());
    }

    /** The add button opens search (type 1, request 31); subscribing there comes back with result 31 as a new tab. */
    @Test
    public void addChannelFromSearchComesBackWithResult31() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        main.findViewById(R.id.iv_add_subscribe).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsSearchActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(31, open.requestCode);
        assertEquals(1, open.intent.getIntExtra("type", -1));

        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class,
                SubscribeTabTest.parcel(open.intent)).setup().get();
        ListView hot = (ListView) search.findViewById(R.id.list_hotkeys);
        // The hot list's two rows match the two other channels.
        assertEquals(2, hot.getAdapter().getCount());
        // Builds row 0's view straight from the adapter and taps its add button. The toast
        // confirms the subscription.
        hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_hot_sub_add).performClick();
        assertEquals("已订阅到首页", ShadowToast.getTextOfLatestToast());
        // The left title button finishes the search screen with result 31.
        search.findViewById(R.id.imgbtn_titlebar_left).performClick();
        assertTrue(search.isFinishing());
        assertEquals(31, shadowOf(search).getResultCode());

        // Main receives result 31 for the same intent it started, as if the search screen had
        // returned.
        shadowOf(main).receiveResult(open.intent, 31, SubscribeTabTest.parcel(shadowOf(search).getResultIntent()));
        // The new tab arrives after the result is handled, so the test waits for it.
        waitFor("the new tab", 20000, () -> pager.fragments.size() == 7);
        // 财经 is appended at index 6, and only 健康 is left among the other channels.
        assertEquals("财经", pager.userTitles.get(6).getName());
        assertEquals(java.util.Arrays.asList("健康"), names(pager.otherTitles));
        ChannelManager db = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        assertEquals(names(pager.userTitles), names(db.getUserChannels()));
    }
}
