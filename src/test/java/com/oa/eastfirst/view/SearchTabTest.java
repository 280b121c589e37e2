/*
 * Exercises the search tab of the main screen: hot words, stored history chips, keyword search
 * with paging, opening a result and cancelling. openSearchTab starts the app and climbs from
 * edit_search to the SearchView, whose fields every test then inspects. History is seeded and read
 * directly through DataStore under "data"/"searchKeys". Server-side effects are checked by
 * counting the server's search and click statistics before and after an action.
 */
package com.oa.eastfirst.view;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.view.SubscribeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.adapter.SearchResultAdapter;
import com.oa.eastfirst.domain.NewsSearchInfo;
import stub.server.StandInServer;

/** The search tab. */
@RunWith(AppTestRunner.class)
public class SearchTabTest {

    private MainActivity main;
    private SearchView view;

    private void openSearchTab() {
        main = SubscribeTabTest.startMain();
        main.findViewById(R.id.rb_bottom_search).performClick();
        View v = main.findViewById(R.id.edit_search);
        while (!(v instanceof SearchView)) {
            v = (View) v.getParent();
        }
        view = (SearchView) v;
    }

    /**
     * Reads the chips' texts in display order, one per child of layout_history.
     */
    private List<String> historyChips() {
        List<String> chips = new ArrayList<String>();
        for (int i = 0; i < view.layout_history.getChildCount(); i++) {
            chips.add(((TextView) view.layout_history.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    /**
     * Counts click statistics whose field 8 equals the button name; records with fewer than nine
     * fields are skipped.
     */
    private static int clicks(StandInServer server, String button) {
        int n = 0;
        for (String[] r : server.statRecords("click")) {
            if (r.length > 8 && button.equals(r[8])) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private List<String> storedHistory() {
        // The unchecked cast assumes the value stored under "data"/"searchKeys" is a List<String>.
        return (List<String>) DataStore.readObject(main, "data", "searchKeys");
    }

    /** Hot words from the server and the stored history chips; clearing the history. */
    @Test
    public void hotWordsHistoryChipsAndClearing() {
        // Seeded before openSearchTab so the tab finds these two words when it builds its history.
        DataStore.saveObject(org.robolectric.RuntimeEnvironment.getApplication(), "data", "searchKeys",
                new ArrayList<String>(Arrays.asList("黄河", "股市")));
        openSearchTab();
        waitFor("the hot words", 30000, () -> view.hotWordsList.size() > 1);
        // Entry 0 is the header "热门搜索" and the server's words follow, so the wait above needs more
        // than one entry; row 1 of the list shows the first real word.
        assertEquals("热门搜索", view.hotWordsList.get(0));
        assertEquals("郑州", view.hotWordsList.get(1));
        assertEquals(View.VISIBLE, view.content_hotkeys.getVisibility());
        assertEquals("郑州", ((TextView) row(view.listview_hotkeys, 1).findViewById(R.id.tv_hot_keyword))
                .getText().toString());

        assertEquals(View.VISIBLE, view.content_history.getVisibility());
        assertEquals(Arrays.asList("黄河", "股市"), historyChips());

        final StandInServer server = AppTestRunner.server();
        // Taken before the tap so the wait checks exactly one new clear report, whatever earlier
        // tests sent.
        final int clears = clicks(server, "searchHistoryClearBtn");
        view.clear_history.performClick();
        assertEquals(View.GONE, view.content_history.getVisibility());
        // Hiding the panel and emptying the stored list happen on the tap itself; only the report
        // to the server is awaited.
        assertTrue(storedHistory().isEmpty());
        waitFor("the clear report", 20000, () -> clicks(server, "searchHistoryClearBtn") == clears + 1);
    }

    /** Typing filters the catalogues; a search shows results with a cancel button, saves the history,
     *  loads more until the last page, each result once, and a result opens the article; cancel goes back. */
    @Test
    public void searchByKeyword() throws Exception {
        StandInServer server = AppTestRunner.server();
        // 25 more archived articles on 黄河 over the shipped 21: pages of 20, 20 and 6
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/standin-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray articles = data.getAsJsonArray("articles");
        for (int i = 0; i < 25; i++) {
            JsonObject a = articles.get(0).getAsJsonObject().deepCopy();
            a.addProperty("rowkey", "9" + i);
            a.addProperty("channel", "archive");
            a.addProperty("topic", "黄河档案 第" + i + "篇");
            a.addProperty("minutesAgo", 20000 + i);
            articles.add(a);
        }
        // The enlarged data goes to a temporary file deleted on JVM exit, and resetFrom reloads
        // the server from it; the search count is then read as the baseline.
        File copy = File.createTempFile("standin-data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.resetFrom(copy);
        int searches = server.searchCount("黄河");
        openSearchTab();
        // and the hot words: a reply to them that comes after the search puts the hot words over the results
        waitFor("the catalogues and the hot words", 30000, () -> view.searchCatalogAdapter != null
                && view.hotWordsList.size() > 1);

        view.edit_search.setText("能源");
        // Typing alone shows the catalogue list; settle(100) lets the filter run before its single
        // match is counted.
        assertEquals(View.VISIBLE, view.listview_catalog.getVisibility());
        settle(100);
        assertEquals(1, view.searchCatalogAdapter.getCount());
        assertEquals("新能源汽车", SubscribeTabTest.rowTitle(view.listview_catalog, 0));

        view.edit_search.setText("黄河");
        // The label switches to "取消", the progress text shows and the keyword is saved first in
        // history, all before any reply; then the server must count one more search for it.
        view.btn_search.performClick();
        assertEquals("取消", view.btn_search.getText().toString());
        assertEquals("正在努力搜索你喜欢的新闻", view.text_onsearch.getText().toString());
        assertEquals("黄河", storedHistory().get(0));
        waitFor("the results", 30000, () -> view.listview_news.getVisibility() == View.VISIBLE);
        assertEquals(searches + 1, server.searchCount("黄河"));
        SearchResultAdapter adapter = view.getSearchAdapter();
        // 20 results or more: the keyword's own row (its subscribe button) comes before them
        assertEquals("黄河", ((NewsSearchInfo.NewsData) adapter.getItem(0)).getTitle());
        NewsSearchInfo.NewsData first = (NewsSearchInfo.NewsData) adapter.getItem(1);
        assertTrue(first.getTitle().contains("黄河"));

        // load more: after a full page of 20 the footer, once shown, loads the next, until a shorter page
        for (int page = 2; page <= 3; page++) {
            int count = adapter.getCount();
            adapter.getView(count - 1, null, view.listview_news);
            waitFor("page " + page, 30000, () -> adapter.getCount() > count);
        }
        settle(100);
        Set<String> titles = new HashSet<String>();
        // Index 0 (keyword row) and the last index (footer) are skipped; HashSet.add returns false
        // on a repeated title, and the 46 distinct titles match 20 + 20 + 6.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            String title = ((NewsSearchInfo.NewsData) adapter.getItem(i)).getTitle();
            assertTrue(title + " shown twice", titles.add(title));
        }
        assertEquals(46, titles.size());
        // the paging tokens are the last page's: lastcol names its last result
        String last = ((NewsSearchInfo.NewsData) adapter.getItem(adapter.getCount() - 2)).getUrl();
        assertTrue(last + " " + view.lastcol, last.endsWith("/" + view.lastcol + ".html"));
        assertEquals("没有更多数据", ((TextView) adapter.getView(adapter.getCount() - 1, null, view.listview_news)
                .findViewById(R.id.load_more_error_tv)).getText().toString());

        // The started intent must target NewsDetailActivity with a "topnewsinfo" bundle of type
        // "search" and the first result's URL.
        adapter.getView(1, null, view.listview_news).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("search", detail.getBundleExtra("topnewsinfo").getString("type"));
        assertEquals(first.getUrl(), detail.getBundleExtra("topnewsinfo").getString("url"));

        // While results show, the button cancels: it clears the text, hides the results and brings
        // back the history.
        view.btn_search.performClick();
        assertEquals("", view.edit_search.getText().toString());
        assertEquals(View.GONE, view.listview_news.getVisibility());
        assertEquals(View.VISIBLE, view.content_history.getVisibility());
    }

    /** A SearchView made the way a layout makes it (context and attributes) searches as the tab's does. */
    @Test
    public void searchViewFromALayoutSearches() {
        main = SubscribeTabTest.startMain();
        // Built with the two-argument constructor and a Robolectric attribute set, it must be
        // added to the content frame and given the main screen's user and other channel lists
        // through init before it can search.
        view = new SearchView(main, org.robolectric.Robolectric.buildAttributeSet().build());
        ((android.view.ViewGroup) main.findViewById(android.R.id.content)).addView(view);
        view.init(0, 0, main.getNewsPager().getUserTitles(), main.getNewsPager().getOtherTitles());
        view.edit_search.setText("股市");
        view.btn_search.performClick();
        waitFor("the results", 30000, () -> view.listview_news.getVisibility() == View.VISIBLE);
        assertTrue(((NewsSearchInfo.NewsData) view.getSearchAdapter().getItem(0)).getTitle().contains("股市"));
    }

    /** An empty keyword gets "请输入关键词" and no search; a history chip searches its word again and moves it first. */
    @Test
    public void emptyKeywordAndHistoryChip() {
        DataStore.saveObject(org.robolectric.RuntimeEnvironment.getApplication(), "data", "searchKeys",
                new ArrayList<String>(Arrays.asList("黄河", "股市")));
        openSearchTab();
        // a reply to the hot words that comes after the search puts them over the results
        waitFor("the hot words", 30000, () -> view.hotWordsList.size() > 1);
        // Whitespace-only text counts as empty: a toast, the label stays "搜索" and the history is
        // untouched.
        view.edit_search.setText("   ");
        view.btn_search.performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals("搜索", view.btn_search.getText().toString());
        assertEquals(Arrays.asList("黄河", "股市"), storedHistory());

        // Child 1 is the "股市" chip; the tap fills the box, moves the word to the front, so [黄河,
        // 股市] becomes [股市, 黄河], and searches.
        view.layout_history.getChildAt(1).performClick();
        assertEquals("股市", view.edit_search.getText().toString());
        assertEquals(Arrays.asList("股市", "黄河"), storedHistory());
        waitFor("the results", 30000, () -> view.listview_news.getVisibility() == View.VISIBLE);
        assertTrue(((NewsSearchInfo.NewsData) view.getSearchAdapter().getItem(0)).getTitle().contains("股市"));
    }
}
