/*
 * Tests a search-kind channel, the SubscribeNewsFragment at pager index 2, and the NewsSearcher
 * behind it. The channel's state is keyed by its code "xinnengyuanqiche": NewsLocalCache holds its
 * news, and the "top20news_id" plus code preference holds the urls already seen, which a refresh
 * compares against. The stkey, lastcol and splitwordsarr values returned by one fetch or search
 * are passed back to get the following page, so each call starts where the last one ended. The
 * first test runs load, refresh, paging, offline failures and opening an item in order on one
 * fragment, so later steps depend on the earlier ones.
 */
package com.oa.eastfirst.fragemnt;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.NewsSearcher;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.data.NewsDataFetcher;
import com.oa.eastfirst.data.NewsLocalCache;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.util.CacheUtil;
import com.oa.eastfirst.util.PrefUtils;

/** The keyword channel "新能源汽车" (a search channel): load, refresh, load more and open. */
@RunWith(AppTestRunner.class)
public class NewsTabKeywordTest {

    /**
     * The refresh header is a view inside the list, so its status text is found through listView.
     */
    static String header(SubscribeNewsFragment f) {
        return ((TextView) f.listView.findViewById(R.id.refresh_state_text)).getText().toString();
    }

    @Test
    public void keywordChannelLoadsRefreshesPagesAndOpens() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        main.getNewsPager().getViewPager().setCurrentItem(2);
        settle(300);
        final SubscribeNewsFragment f = (SubscribeNewsFragment) main.getNewsPager().getFragments().get(2);
        // the empty cache is followed by a network load; the server has two articles for the keyword
        waitFor("the keyword news", 20000, () -> f.displayList.size() == 2);
        // The network load is written through to the channel's cache, so the cache holds the same
        // two news the list shows.
        assertEquals(2, new NewsLocalCache(main, "xinnengyuanqiche").load().getNewsList().size());
        String first = f.displayList.get(0).getUrl();
        String second = f.displayList.get(1).getUrl();
        // the refresh counts the news not seen before
        settle(1200);
        // Only the first url is marked as seen, so the second is the one new item. The hint
        // therefore counts 1, and afterwards the stored list holds both urls, each followed by a
        // comma.
        PrefUtils.putString(main, "top20news_idxinnengyuanqiche", first + ",");
        // Lays out the rows so that the pull's touch lands on a real row.
        NewsTabListTest.render(f.listView);
        // a pull that starts on the first row, below the search bar of the header
        NewsTabListTest.pullDown(f.listView, 60);
        waitFor("the refresh hint", 20000, () -> header(f).contains("为您推荐"));
        assertEquals("河南头条为您推荐1条更新", header(f));
        assertEquals(first + "," + second + ",", PrefUtils.getString(main, "top20news_idxinnengyuanqiche", null));

        // the next page is asked for after the last key (stkey 2): empty, so the list ends
        f.requestLoadMore(); // as the list does five rows before its end
        waitFor("the end of the list", 20000, () -> f.loadMoreState == f.loadMoreStateNoMore);
        assertEquals(2, f.displayList.size());
        // a keyword of 21 news: one call brings pages of 20 and 1; the next starts after the second, repeating none
        NewsDataFetcher fetcher = new NewsDataFetcher(main.getNewsPager());
        NewsSearchInfo two = fetcher.fetchNews("refresh", f.channelCode, "黄河", "", "", "", "");
        assertEquals(21, two.getNewsList().size());
        assertTrue(fetcher.fetchNews("next", f.channelCode, "黄河", two.getStkey(), two.getLastcol(),
                two.getSplitwordsarr(), "").getNewsList().isEmpty());

        // offline, the retry row's request fails and shows it again; a pull gets the failure text; the news stay
        NewsTabListTest.setOnline(false);
        // The retry row starts a load-more request. Offline, it ends in loadMoreStateError, and
        // after a layout the row is visible again.
        f.loadMoreErrorView.performClick();
        waitFor("the retry row", 20000, () -> f.loadMoreState == f.loadMoreStateError);
        NewsTabListTest.render(f.listView);
        assertEquals(android.view.View.VISIBLE, f.loadMoreErrorView.getVisibility());
        // offline, a reload fails: without an argument the cache stays; with one the page can refresh again
        assertEquals(com.oa.eastfirst.ui.widget.LoadingPage.ResultState.STATE_ERROR, f.onLoad(null));
        assertEquals(2, new NewsLocalCache(main, "xinnengyuanqiche").load().getNewsList().size());
        assertEquals(com.oa.eastfirst.ui.widget.LoadingPage.ResultState.STATE_ERROR, f.onLoad(f.titleName));
        // After the failed load the fragment is not left refreshing, which is what lets the later
        // pull start a new refresh.
        assertFalse(f.isRefreshing());
        settle(1200);
        NewsTabListTest.pullDown(f.listView, 60);
        // The header shows exactly the failure text, while the list keeps its two news.
        waitFor("the failure text", 20000, () -> "网络连接失败".equals(header(f)));
        assertEquals(2, f.displayList.size());

        // a news item without images shows and opens too
        f.displayList.get(1).getImgList().clear();
        f.adapter.notifyDataSetChanged();
        settle(1200);
        NewsTabListTest.render(f.listView);
        // Child 2 is the second news item (displayList index 1), because the header takes row 0.
        f.listView.performItemClick(f.listView.getChildAt(2), 2, 0);
        // This fragment opens details with a plain startActivity, unlike the headline list, so the
        // intent is read with getNextStartedActivity.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        Bundle info = opened.getBundleExtra("topnewsinfo");
        assertEquals(second, info.getString("url"));
        assertEquals("xinnengyuanqiche", info.getString("type"));
        assertEquals("subfragment", info.getString("from"));
        // Opening an item records its url in the "news_ids_cache" string.
        assertTrue(CacheUtil.getString(main, "news_ids_cache", "").contains(second));
    }

    /** One search call reports once: the two pages' news, or error 6 alone when its first page is empty. */
    @Test
    public void searchReportsOnceForAnEmptyPage() {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        final List<Object> got = new ArrayList<Object>();
        // Both callbacks append to got in arrival order and return true, so the test can count
        // exactly how many reports each call makes.
        DialogCallback rec = new DialogCallback(app, null) {
            @Override
            public boolean OnSucess(Object data) {
                got.add(data);
                return true;
            }

            @Override
            public boolean onError(int code) {
                got.add(code);
                return true;
            }
        };
        // two news: page 1 holds both, page 2 is empty
        new NewsSearcher().search(app, "新能源汽车", "", "", "", "", rec);
        // The wait ends on the first NewsSearchInfo. The size check of 1 then shows that no error
        // code came before it.
        waitFor("the search's result", 20000, () -> got.size() > 0 && got.get(got.size() - 1) instanceof NewsSearchInfo);
        assertEquals(1, got.size());
        NewsSearchInfo info = (NewsSearchInfo) got.get(0);
        assertEquals(2, info.getNewsList().size());
        // the next call starts after them: its first page is empty
        new NewsSearcher().search(app, "新能源汽车", info.getStkey(), info.getLastcol(), info.getSplitwordsarr(), "", rec);
        waitFor("the empty search", 20000, () -> got.size() > 1);
        // The second call's reports are exactly one error code, 6, with no NewsSearchInfo.
        assertEquals(java.util.Arrays.asList((Object) 6), got.subList(1, got.size()));
    }
}
