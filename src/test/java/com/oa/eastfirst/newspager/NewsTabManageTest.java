/*
 * Drives the news tab's channel flow under Robolectric. The main screen's arrow launches the
 * channel manager for a result, and the edits made there (removing, adding and dragging) come back
 * through receiveResult. The test then checks that the pager's titles, fragments and adapter, the
 * type_list preference, the channel database and the server's record for this device all agree. A
 * second test backs out with no changes and expects the same fragments and no upload. A third
 * empties the stored column data after the guide screen to reach the retry layout, first offline
 * and then online.
 */
package com.oa.eastfirst.newspager;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.ChannelManageActivity;
import com.oa.eastfirst.activity.GuideActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.fragemnt.NewsTabListTest;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.view.SubscribeTabTest;

/** News tab channels: the retry without channel data and the channel manager screen. */
@RunWith(AppTestRunner.class)
public class NewsTabManageTest {

    /**
     * Asks the server from AppTestRunner for the channel list it recorded for the current imei,
     * passing an empty string when imei is null; the tests read a null result as nothing uploaded
     * yet.
     */
    static String uploaded() {
        return AppTestRunner.server().deviceChannels(BaseApplication.imei == null ? "" : BaseApplication.imei);
    }

    static java.util.List<String> channels(GridView grid) {
        return NewsTabChannelTest.names(((com.oa.eastfirst.adapter.ChannelAdapter) grid.getAdapter()).getChannels());
    }

    /**
     * Sends one event at the centre of cell, in the grid's own coordinates, with down time and
     * event time both now, so a DOWN, MOVE, UP sequence on one grid acts as a press and drag
     * between cells.
     */
    static void touch(View v, int action, View cell) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0));
    }

    /** The arrow opens the manager (60); remove, add and reorder there; back rebuilds the tabs and uploads. */
    @Test
    public void channelManagerEditsComeBackToTheTabs() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        main.findViewById(R.id.iv_arrow).performClick();
        // performClick only records the launch with its request code, so the manager is built by
        // hand from the recorded intent after it goes through SubscribeTabTest.parcel.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChannelManageActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(60, open.requestCode);
        ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class,
                SubscribeTabTest.parcel(open.intent)).setup().get();
        GridView user = (GridView) manage.findViewById(R.id.userGridView);
        GridView other = (GridView) manage.findViewById(R.id.otherGridView);

        // edit mode: a fixed channel stays, 体育 (3) goes back to the other channels
        manage.findViewById(R.id.tv_edit).performClick();
        // In edit mode, index 1 is a fixed channel and stays, while index 3 leaves the user grid;
        // that leaves the five names asserted next.
        user.getChildAt(1).performClick();
        user.getChildAt(3).performClick();
        assertEquals(Arrays.asList("头条", "社会", "新能源汽车", "科技", "娱乐"), channels(user));
        manage.findViewById(R.id.tv_edit).performClick();
        // a tap on another channel adds it at the end; a long press drags 财经 before 科技
        other.performItemClick(other.getChildAt(1), 1, 1);
        settle(100);
        touch(user, MotionEvent.ACTION_DOWN, user.getChildAt(5));
        // The 700 ms pause after ACTION_DOWN lets the long press fire before the moves; the MOVE
        // events and the UP over cell 3 drop 财经 there, ahead of 科技.
        settle(700);
        touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(3));
        touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(3));
        touch(user, MotionEvent.ACTION_UP, user.getChildAt(3));
        assertEquals(Arrays.asList("头条", "社会", "新能源汽车", "财经", "科技", "娱乐"),
                channels(user));

        // Search (31) opens from the manager with both lists
        manage.findViewById(R.id.iv_add_subscribe).performClick();
        ShadowActivity.IntentForResult search = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(NewsSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(31, search.requestCode);
        assertEquals(1, search.intent.getIntExtra("from", -1));
        assertEquals(6, ((java.util.List<?>) search.intent.getSerializableExtra("userChannelList")).size());

        // The title bar's left button finishes the manager; its result code and result intent are
        // then delivered to main against the original request intent.
        manage.findViewById(R.id.imgbtn_titlebar_left).performClick();
        assertTrue(manage.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(manage).getResultCode(),
                SubscribeTabTest.parcel(shadowOf(manage).getResultIntent()));
        // The upload runs in the background, so the server is polled for up to 20 s before the
        // tabs are checked.
        waitFor("the rebuilt tabs", 20000, () -> uploaded() != null);
        settle(100);
        assertEquals(Arrays.asList("头条", "社会", "新能源汽车", "财经", "科技", "娱乐"), NewsTabChannelTest.names(pager.userTitles));
        java.util.List<String> tabs = new java.util.ArrayList<String>();
        // Each fragment's titleName argument must match userTitles in order, which shows the
        // fragments were built for the edited list.
        for (com.oa.eastfirst.fragemnt.NewsFragment f : pager.fragments) {
            tabs.add(f.getArguments().getString("titleName"));
        }
        assertEquals(NewsTabChannelTest.names(pager.userTitles), tabs);
        assertEquals(6, pager.viewPager.getAdapter().getCount());
        // The uploaded text keeps the dragged order, with 财经 before 科技; the text itself is the
        // failure message.
        assertTrue(uploaded(), uploaded().indexOf("财经") < uploaded().indexOf("科技"));
        // type_list holds the channel names in tab order, joined with no separator.
        assertEquals("头条社会新能源汽车财经科技娱乐", PrefUtils.getString(main, "type_list", null));
        ChannelManager db = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        assertEquals(NewsTabChannelTest.names(pager.userTitles), NewsTabChannelTest.names(db.getUserChannels()));
        assertEquals(Arrays.asList("体育", "健康"), NewsTabChannelTest.names(db.getOtherChannels()));
        // a row without isclicked is read as not clicked
        BaseApplication.getChannelDbHelper().getDatabase().execSQL(
                "INSERT INTO channel (type, name, url, selected) VALUES (?, ?, ?, 0)", new Object[] {"car", "汽车", "car"});
        // The inserted row has selected 0 and no isclicked value; getOtherChannels lists it after
        // the two existing other channels.
        assertEquals(Arrays.asList("体育", "健康", "汽车"), NewsTabChannelTest.names(db.getOtherChannels()));
    }

    /** Back from the manager without a change neither uploads nor rebuilds the tabs. */
    @Test
    public void unchangedChannelsAreNotUploaded() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        // The first fragment is kept here so the identity check at the end can show that the
        // fragments were reused, not recreated.
        Object first = pager.fragments.get(0);
        main.findViewById(R.id.iv_arrow).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class,
                SubscribeTabTest.parcel(open)).setup().get();
        manage.onBackPressed();
        // RESULT_OK is delivered with whatever intent the manager left; with no edits, even an OK
        // result triggers no upload and no rebuild.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, SubscribeTabTest.parcel(shadowOf(manage).getResultIntent()));
        settle(500);
        assertNull(uploaded());
        assertEquals(6, pager.fragments.size());
        assertTrue(first == pager.fragments.get(0));
    }

    /** Without channel data the news tab offers a retry; offline a tap only shows the tip, online it fetches and restarts. */
    @Test
    public void noChannelDataRetriesThroughWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        // Emptying the stored column data before MainActivity starts leaves the news pager with no
        // channels and the retry layout visible.
        PrefUtils.putString(guide, AppUrls.columnsUrl, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        NewsPager pager = main.getNewsPager();
        assertEquals(View.VISIBLE, pager.noNetworkLayout.getVisibility());
        assertEquals(0, pager.fragments.size());
        settle(500);
        // The failure tip is visible 500 ms in and hidden again 2 s later.
        assertEquals(View.VISIBLE, pager.notifyLayout.getVisibility());
        assertEquals("网络连接失败", ((TextView) pager.notifyLayout.getChildAt(0)).getText().toString());
        settle(2000);
        assertEquals(View.GONE, pager.notifyLayout.getVisibility());

        NewsTabListTest.setOnline(false);
        // Offline, a tap on the retry layout only shows the tip: no activity starts and main keeps
        // running.
        pager.noNetworkLayout.performClick();
        settle(1000);
        assertEquals(View.VISIBLE, pager.notifyLayout.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        NewsTabListTest.setOnline(true);
        // Online, the tap fetches the channel data, stores it under columnsUrl and finishes main,
        // starting WelcomeActivity; the test waits up to 20 s for that restart.
        pager.noNetworkLayout.performClick();
        waitFor("the restart", 20000, main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, pager.noNetworkLayout.getVisibility());
        assertTrue(PrefUtils.getString(main, AppUrls.columnsUrl, "").contains("新能源汽车"));
    }
}
