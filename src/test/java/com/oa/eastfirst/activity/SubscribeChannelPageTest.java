/*
 * Tests SubScribtActivity, the channel search page, opened either from a row of the subscribe tab
 * in a running MainActivity or from a hand-built intent with a keyword. They wait for the search
 * states shown in searchText, then check the list's header, split-word and news rows, paging, the
 * news detail intent and the subscribe button. Each subscribe step is checked in the
 * subscribe_channel preference, in the activity's userChannels and in the server's statistic
 * records. The channel lists come back to the caller in result code 100 when the page is left with
 * back.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.view.SubscribeTabTest.parcel;
import static com.oa.eastfirst.view.SubscribeTabTest.records;
import static com.oa.eastfirst.view.SubscribeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.adapter.SearchResultAdapter;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.view.SubscribeTabTest;
import stub.server.StandInServer;

/** A subscription channel page opened from the subscribe tab. */
@RunWith(AppTestRunner.class)
public class SubscribeChannelPageTest {

    /**
     * Kept in a field so the MainActivity built by SubscribeTabTest.startMain() stays referenced
     * while the channel page built from its intent is in use.
     */
    private MainActivity main;

    /** Opens the channel page of a catalogue row of the subscribe tab's first category. */
    private SubScribtActivity openFromSubscribeTab(int rowIndex) {
        main = SubscribeTabTest.startMain();
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        final ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // The subscribe tab loads its categories from the server; all six must be present before a
        // catalogue row is tapped.
        waitFor("the categories", 30000, () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 6);
        row((ListView) main.findViewById(R.id.list_content), rowIndex).performClick();
        // The page is built from the intent the tab started for a result, after the parcel helper
        // from SubscribeTabTest.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SubScribtActivity.class, parcel(intent)).setup().get();
    }

    /**
     * Builds the extras by hand: the keyword, not subscribed, search mode, from value 2, and a
     * user list of the headline and society channels with an empty other list.
     */
    private static SubScribtActivity openWithKey(String key) {
        ArrayList<TitleInfo> user = new ArrayList<TitleInfo>();
        user.add(new TitleInfo("toutiao", "头条", ""));
        user.add(new TitleInfo("shehui", "社会", ""));
        Intent intent = new Intent().putExtra("key", key).putExtra("issub", 0).putExtra("img", "")
                .putExtra("isSearch", 1).putExtra("maintype", "").putExtra("from", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userChannelList", user);
        bundle.putSerializable("otherChannelList", new ArrayList<TitleInfo>());
        intent.putExtras(bundle);
        return Robolectric.buildActivity(SubScribtActivity.class, intent).setup().get();
    }

    /** Searching state, then the header and split-word rows and the news; load more; a news item opens it. */
    @Test
    public void channelPageShowsHeaderSplitWordsNewsAndLoadsMore() {
        final SubScribtActivity page = openFromSubscribeTab(1);
        assertEquals("二手车", page.titleText.getText().toString());
        assertEquals("正在努力搜索你喜欢的新闻", page.searchText.getText().toString());

        // The news list becomes visible once the search answer is in, and the searching panel is
        // then hidden.
        waitFor("the news list", 30000, () -> page.newsListView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.searchContent.getVisibility());
        // The list wraps its adapter for the footer, so the test reaches into the
        // HeaderViewListAdapter for the SearchResultAdapter.
        SearchResultAdapter adapter = (SearchResultAdapter) ((android.widget.HeaderViewListAdapter)
                page.newsListView.getAdapter()).getWrappedAdapter();
        NewsSearchInfo.NewsData header = (NewsSearchInfo.NewsData) adapter.getItem(0);
        assertEquals("二手车", header.getTitle());
        NewsSearchInfo.NewsData split = (NewsSearchInfo.NewsData) adapter.getItem(1);
        assertTrue(split.getSplitWords().contains("新能源汽车"));
        NewsSearchInfo.NewsData news = (NewsSearchInfo.NewsData) adapter.getItem(2);
        assertTrue(news.getTitle().contains("二手车"));
        int count = adapter.getCount();

        // the title background fades in as the list scrolls past the header
        page.onScroll(page.newsListView, 0, 3, count);
        assertEquals(0f, page.findViewById(R.id.bg_title).getAlpha(), 0.001f);
        page.onScroll(page.newsListView, 2, 3, count);
        assertEquals(1f, page.findViewById(R.id.bg_title).getAlpha(), 0.001f);

        // the next page is empty: the footer turns to a retry
        page.search(true);
        // Waits for the page's requesting flag to clear, which marks the end of the load-more
        // request; the item count then stays the same.
        waitFor("the load-more answer", 30000, () -> !page.requesting);
        settle(100);
        assertEquals(count, adapter.getCount());
        // The last item is the footer, and after the empty page it shows the load error text.
        View footer = adapter.getView(count - 1, null, page.newsListView);
        assertEquals("数据加载失败", ((TextView) footer.findViewById(R.id.load_more_error_tv)).getText().toString());

        // Tapping news row 2 opens NewsDetailActivity with a bundle holding type subscribe and the
        // news URL.
        adapter.getView(2, null, page.newsListView).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("subscribe", detail.getBundleExtra("topnewsinfo").getString("type"));
        assertEquals(news.getUrl(), detail.getBundleExtra("topnewsinfo").getString("url"));

        // a split word opens its own page for result 31, so a subscription made there comes back
        ((android.view.ViewGroup) ((android.view.ViewGroup) adapter.getView(1, null, page.newsListView)
                .findViewById(R.id.hListView)).getChildAt(0)).getChildAt(split.getSplitWords().indexOf("汽车")).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        SubScribtActivity wordPage = Robolectric.buildActivity(SubScribtActivity.class, parcel(started.intent)).setup().get();
        wordPage.titleRightButton.performClick();
        wordPage.onBackPressed();
        // The word page's result intent is parcelled and handed back with code 100, which merges
        // the subscription made there into this page's userChannels.
        shadowOf(page).receiveResult(started.intent, 100, parcel(shadowOf(wordPage).getResultIntent()));
        assertTrue(page.userChannels.contains(new TitleInfo("", "汽车", "")));
    }

    /** A keyword with no news shows the not-found state; offline the failed state. */
    @Test
    public void channelPageNotFoundAndFailedStates() {
        final SubScribtActivity empty = openWithKey("无此新闻词");
        // A keyword with no results ends in the not-found text and a hidden news list.
        waitFor("the not-found state", 30000, () -> "您搜索的新闻或许未在地球发生".equals(empty.searchText.getText().toString()));
        assertEquals(View.GONE, empty.newsListView.getVisibility());

        // With the network off, the page ends in the failed text while the searching panel stays
        // visible.
        SubscribeTabTest.setOnline(false);
        final SubScribtActivity offline = openWithKey("郑州");
        waitFor("the failed state", 20000, () -> "搜索失败，请检查网络".equals(offline.searchText.getText().toString()));
        assertEquals(View.VISIBLE, offline.searchContent.getVisibility());
        SubscribeTabTest.setOnline(true);
    }

    /** The title-bar button subscribes ("已订阅到首页") and unsubscribes ("取消订阅"); back returns the lists. */
    @Test
    public void titleBarButtonSubscribesUnsubscribesAndBackReturnsLists() {
        StandInServer server = AppTestRunner.server();
        // Record counts for this channel are taken before the page opens, because the server keeps
        // records from other tests.
        int subscribes = records(server, "subscribe", "二手车", "1");
        int cancels = records(server, "order", "二手车", "0");
        SubScribtActivity page = openFromSubscribeTab(1);

        page.titleRightButton.performClick();
        assertEquals("已订阅到首页", ShadowToast.getTextOfLatestToast());
        // Names are stored between bars in subscribe_channel, so "|二手车|" matches only the whole
        // name.
        assertTrue(PrefUtils.getString(page, "subscribe_channel", "").contains("|二手车|"));
        // The subscribed channel is added to the user list at index 2.
        assertEquals("二手车", page.userChannels.get(2).getName());
        waitFor("the subscribe statistic", 20000, () -> records(server, "subscribe", "二手车", "1") == subscribes + 1);

        page.titleRightButton.performClick();
        assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getString(page, "subscribe_channel", "").contains("|二手车|"));
        waitFor("the cancel statistic", 20000, () -> records(server, "order", "二手车", "0") == cancels + 1);

        // A third tap subscribes again before back, so the returned list holds the channel at
        // index 2.
        page.titleRightButton.performClick();
        page.onBackPressed();
        assertEquals(100, shadowOf(page).getResultCode());
        ArrayList<TitleInfo> user = (ArrayList<TitleInfo>) parcel(shadowOf(page).getResultIntent())
                .getSerializableExtra("userChannelList");
        assertEquals("二手车", user.get(2).getName());
    }

    /** A channel whose name lies within a subscribed name is subscribed as itself. */
    @Test
    public void channelNamedWithinASubscribedNameSubscribes() {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "subscribe_channel", "|郑州地铁|");
        SubScribtActivity page = openWithKey("郑州");
        page.titleRightButton.performClick();
        assertEquals("已订阅到首页", ShadowToast.getTextOfLatestToast());
        // "|郑州|" is not a part of "|郑州地铁|", so this check only passes if 郑州 got an entry of its
        // own rather than being taken as already subscribed.
        assertTrue(PrefUtils.getString(page, "subscribe_channel", "").contains("|郑州|"));
    }

    /** A channel already subscribed opens with the cancel button; cancelling drops it from the returned list. */
    @Test
    public void subscribedChannelPageUnsubscribes() {
        SubScribtActivity page = openFromSubscribeTab(0);
        // Row 0 of the first category is already subscribed, which sets subscribed to 1 and makes
        // the first tap a cancel.
        assertEquals(1, page.subscribed);
        page.titleRightButton.performClick();
        assertEquals("取消订阅", ShadowToast.getTextOfLatestToast());
        page.onBackPressed();
        ArrayList<TitleInfo> user = (ArrayList<TitleInfo>) parcel(shadowOf(page).getResultIntent())
                .getSerializableExtra("userChannelList");
        // After the cancel and back, the returned user list no longer contains the channel.
        assertFalse(user.contains(new TitleInfo("", "新能源汽车", "")));
    }
}
