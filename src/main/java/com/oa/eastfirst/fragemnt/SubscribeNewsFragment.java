/*
 * Shows one subscribed news channel as a pull-to-refresh list, first from a local cache and then
 * from the network through NewsDataFetcher. Most network work runs in task classes on the
 * ThreadPoolHolder pool; these write newsList, searchInfo and the refreshing flag here and post UI
 * work back, where refreshUI, refreshDisplayList and updateLoadMoreView redraw. newsList holds the
 * last fetched page, cachedNewsList a copy made by cacheNewsUrls, and displayList what the adapter
 * shows. Preferences keyed by channel id keep seen URLs, the last refresh time and a validity
 * deadline that marks the cache as stale.
 */
package com.oa.eastfirst.fragemnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.adapter.NewsListAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.data.NewsDataFetcher;
import com.oa.eastfirst.data.NewsLocalCache;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.ui.widget.LoadingPage;
import com.oa.eastfirst.ui.widget.RefreshListview;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SubscribeNewsFragment extends NewsFragment {


    NewsPager host;


    public static int MODE_NONE = 0;
    public static int MODE_CACHE = 1;
    public static int TYPE_TOP_NEWS = 3;
    public static int TYPE_EXTRA = 4;
    // View type of the load-more row of NewsListAdapter; SubscribeItemClickListener skips it.
    int TYPE_FOOTER = 2;

    private final String TAG = "NewsFragment";

    private String channelId;
    String channelCode = AppUrls.defaultChannelCode;

    String titleName;
    String titleUrl;
    /**
     * Sent as arg1 with the host's message 7 when SubscribeNewsHandler asks for this channel to be
     * reloaded.
     */
    int channelIndex;
    Activity activity;

    RefreshListview listView;
    NewsListAdapter adapter;

    //请求返回的原始数据
    List<NewsSearchInfo.NewsData> newsList;

    //using for ui display
    List<NewsSearchInfo.NewsData> displayList = new ArrayList<NewsSearchInfo.NewsData>();
    /**
     * Comma-joined URLs built by cacheNewsUrls and written as top20news_id; refreshDisplayList
     * resets it to cachedUrlBuffer's text.
     */
    private StringBuffer newsUrlBuffer = new StringBuffer();

    /**
     * Copy of the last fetched list made by cacheNewsUrls; refreshDisplayList shows it in
     * preference to newsList whenever it is non-empty.
     */
    private List<NewsSearchInfo.NewsData> cachedNewsList = new ArrayList<NewsSearchInfo.NewsData>();
    private StringBuffer cachedUrlBuffer = new StringBuffer();


    MainActivity mainActivity;


    NewsSearchInfo searchInfo;
    NewsDataFetcher newsFetcher;

    LinearLayout loadMoreLayout;
    TextView loadMoreErrorView;
    private LinearLayout loadMoreContainer;
    /**
     * Footer position last seen by createLoadMoreView, starting at 0.
     */
    private int loadMoreIndex;

    public final int MSG_SHOW_BANNER = 0;
    public final int MSG_HIDE_BANNER = 1;
    int MSG_INIT_LOAD = 2;

    // load-more footer states
    int loadMoreStateNormal = 0;
    int loadMoreStateError = -1;
    int loadMoreStateNoMore = 2;
    /**
     * Written by LoadMoreResultUpdater, RetryClickListener and refreshUI, and read by
     * updateLoadMoreView to choose which footer row shows.
     */
    int loadMoreState = loadMoreStateNormal;

    private NewsLocalCache localCache;
    /**
     * Read once in onCreate and handed to newsList by the first onLoad that has needInitLoad set.
     */
    private List<NewsSearchInfo.NewsData> localNewsList;

    /**
     * Cleared by SubscribeNewsHandler after its first message 0, so only that first message serves
     * the local cache.
     */
    boolean firstLoad = true;

    final Object lock = new Object();

    /**
     * SubscribeNewsHandler turns message 0 into first display or a reload request, and message 1
     * into a reload request to the host.
     */
    Handler mainHandler = new SubscribeNewsHandler(this);
    Handler uiHandler = new SubscribeUiHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initArguments must run first, because loadLocalNews keys its NewsLocalCache by the
        // channel id that initArguments sets; the cache is read before super.onCreate.
        initArguments();
        mainActivity = (MainActivity) getActivity();
        setRefreshing(false);
        loadLocalNews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initArguments() {
        Bundle arguments = getArguments();
        // Without arguments the strings become empty and the index 0.
        setChannelId(arguments != null ? arguments.getString("titletype") : "");
        titleUrl = arguments != null ? arguments.getString("titleURL") : "";
        titleName = arguments != null ? arguments.getString("titleName") : "";
        channelIndex = arguments != null ? arguments.getInt("index") : 0;
    }

    /**
     * Set by SubscribeNewsHandler just before baseShow and cleared by onLoad after it serves the
     * local list once.
     */
    boolean needInitLoad;


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reached through refreshListView; the work runs on the shared pool.
     */
    public void loadRefreshData() {
        ThreadPoolHolder.getInstance().execute(new SubscribeLoadTask(this));
    }

    /**
     * True while a load or refresh runs; onRefresh, onLoadMore and SubscribeNewsHandler skip their
     * work while it is set.
     */
    private boolean refreshing;

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    public synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @SuppressLint("NewApi")
    @Override
    public View onSuccessedView() {

        // displayList is filled before the adapter below is built on it.
        refreshDisplayList();

        updateRefreshTime();
        listView = new RefreshListview(AppUtils.getContext(), getChannelId());
        adapter = new NewsListAdapter(displayList, this,
                mainActivity, listView, host);
        listView.setAdapter(adapter);

        // The new adapter goes to the host's handler as message 3.
        Message msg = Message.obtain();
        msg.obj = adapter;
        msg.what = 3;
        host.getHandler().sendMessage(msg);

        listView.setDivider(null); // 去除默认的黑线
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        // Picks the night or day background from BaseApplication.isNightMode.
        if (BaseApplication.isNightMode) {
            listView.setBackgroundResource(R.color.listview_background_night);
        } else {
            listView.setBackgroundResource(R.color.listview_background);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setOverScrollMode(RefreshListview.OVER_SCROLL_NEVER);
        }


        listView.setOnRefreshListener(new PullRefreshListener());



        activity = getActivity();
        listView.setOnSearchListener(new SubscribeSearchListener(this));

        listView.setOnItemClickListener(new SubscribeItemClickListener(this));


        setRefreshing(false);

        return listView;
    }


    final String buildRefreshTip() {
        String tip = "暂无更新，休息会儿";
        // Counts fetched items whose URL is not in the channel's saved URL string; with no saved
        // string, every item counts. Example: 20 items with 5 unseen URLs give the recommendation
        // tip with 5, and 0 gives the default tip with a trailing space.
        if (newsList != null) {
            String idCache = PrefUtils.getString(AppUtils.getContext(),
                    "top20news_id" + getChannelId(), null);
            int validCount = 0;
            for (NewsSearchInfo.NewsData news : newsList) {
                if (idCache == null
                        || (!TextUtils.isEmpty(idCache) && !idCache
                        .contains(news.getUrl()))) {
                    validCount++;
                }
            }
            if (validCount == 0) {
                tip = "暂无更新，休息会儿 ";
            } else if (validCount > 0) {
                tip = AppUrls.appName + "为您推荐" + validCount + "条更新";
            }
        }
        return tip;
    }

    private void updateRefreshTime() {
        long refreshTimeStamp = PrefUtils
                .getLong(AppUtils.getContext(), "refresh_time"
                        + getChannelId(), 0);
        // Writes only when the channel has no stored time yet, so the first display records the
        // current time and its formatted form; later values come from saveLocalNews.
        if (refreshTimeStamp == 0) {
            long refresh_time = System.currentTimeMillis();
            String refreshTime = AppUtils.formatTime(refresh_time, refreshTimeStamp);

            PrefUtils.putLong(AppUtils.getContext(), "refresh_time"
                    + getChannelId(), refresh_time);
            PrefUtils.putString(AppUtils.getContext(),
                    "refresh_time_format" + getChannelId(), refreshTime);
        }
    }


    final void cacheNewsUrls() {
        if (newsList != null) {

            // cachedNewsList is replaced with the fetched items. After each item, its URL and a
            // comma are appended to newsUrlBuffer and the whole buffer is written to top20news_id;
            // from an empty buffer, two items leave "u1,u2," stored.
            cachedNewsList.clear();
            cachedUrlBuffer.delete(0, cachedUrlBuffer.length());
            for (NewsSearchInfo.NewsData news : newsList) {
                newsUrlBuffer.append(news.getUrl() + ",");
                PrefUtils.putString(AppUtils.getContext(),
                        "top20news_id" + getChannelId(),
                        newsUrlBuffer.toString());
                cachedNewsList.add(news);
            }
        }
    }


    final void refreshDisplayList() {
        // Does nothing while newsList is null, even if cachedNewsList has items. Otherwise
        // displayList becomes cachedNewsList when that is non-empty, else newsList, and
        // newsUrlBuffer restarts from cachedUrlBuffer's text.
        if (newsList != null) {
            displayList.clear();
            newsUrlBuffer.delete(0, newsUrlBuffer.length());
            if (cachedNewsList != null && cachedNewsList.size() != 0) {
                displayList.addAll(cachedNewsList);
            } else {
                displayList.addAll(newsList);
            }
            newsUrlBuffer.append(cachedUrlBuffer.toString());
        }
    }

    public void refreshUI(String tip) {
        Log.e("tasg", "refreshUI========>");
        // A non-empty newsList counts as success: the refresh finishes with the tip, the deadline
        // is extended, displayList is rebuilt and the host gets message 0.
        if (newsList != null && newsList.size() > 0) {

           System.out.println("这次成功");
            listView.setRefreshFinshed(true, tip);
            showSuccessedView(true);

            saveValidTime();
            refreshDisplayList();

            host.getHandler().sendEmptyMessage(0);

            // A successful refresh re-enables load-more even after an earlier no-more or error
            // state.
            loadMoreState = loadMoreStateNormal;
        } else {
            //网络请求数据失败时，展示刷新提示
            listView.setRefreshFinshed(false, "网络连接失败");
            // The error view replaces the list only when nothing is displayed, so an existing list
            // stays visible after a failed refresh.
            if(displayList.size() == 0){
                showSuccessedView(false);
                showErrorView(true);
            }
            if(host != null){
                host.showNetworkHint();
            }
            new SubscribeShowNotifyInfoThread(this).start();
        }
        // Runs on both paths; clearing the flag here is what lets the next refresh or load start.
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }


    @Override
    public void onRefresh() {
        // Ignored while the refreshing flag is set; otherwise SubscribePullRefreshTask runs on the
        // shared pool.
        if (!isRefreshing()) {
            ThreadPoolHolder.getInstance().execute(new SubscribePullRefreshTask(this));
        }
    }





    private void saveValidTime(){
        // 1800 * 1000 * 2 / 3 is computed in int: 3,600,000 / 3 gives 1,200,000 ms, so the cache
        // stays valid for 20 minutes from now.
        Long validTime = System.currentTimeMillis() + 1800 * 1000 * 2 / 3;
        PrefUtils.putLong(AppUtils.getContext(), getChannelId() + "validTime", validTime);
    }


    private long getValidTime(){
        return PrefUtils.getLong(AppUtils.getContext(), getChannelId() + "validTime", 0);
    }



    final boolean isCacheExpired() {
        Long now = System.currentTimeMillis();
        // With no stored deadline the value is 0, so any current time counts as expired.
        Long validTime = getValidTime();
        return now > validTime;
    }


    final void saveLocalNews() {
        if(newsList == null || newsList.size() <= 0){
            return;
        }
        // Clears the channel cache and saves the whole searchInfo from index 0, then moves the
        // deadline and refresh time forward; a null or empty newsList leaves the cache and both
        // times untouched.
        localCache.clear();
        localCache.saveNews(searchInfo, 0);
        saveValidTime();
        long refresh_time = System.currentTimeMillis();
        PrefUtils.putLong(AppUtils.getContext(), "refresh_time"
                + getChannelId(), refresh_time);
    }




    @Override
    public void onLoadMore(int index) {
        // Skipped while refreshing. Otherwise, with nothing displayed, it first switches to the
        // refresh state view, then queues SubscribeRefreshTask, which fetches the first page
        // again.
        if (!isRefreshing()) {
            if (displayList.size() == 0) {
                setRefreshStateView();
            }

            Log.e("tag", "ref=======>");
            ThreadPoolHolder.getInstance().execute(new SubscribeRefreshTask(this));
        }
    }


    private void loadLocalNews() {
        if(localCache == null) {
            localCache = new NewsLocalCache(getActivity(), getChannelId());
        }

        // The list read here is what the first onLoad shows before any network result.
        localNewsList = localCache.load().getNewsList();

        Log.e("xxfigo", "mLocalData="+localNewsList.size());
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With nothing displayed yet, this posts message 0 to mainHandler, which shows the local
        // cache on first load or asks the host for a reload later.
        if (displayList == null || displayList.size() == 0) {
            if(channelId != null && channelCode != null && titleName != null) {
                mainHandler.sendEmptyMessage(0);
            } else {
                mainHandler.sendEmptyMessage(0);
            }
        }

    }



    @Override
    public LoadingPage.ResultState onLoad(String lastRowkey) {

        // The flag stays set for the whole call, the fetcher is created on first use, and every
        // return path below clears the flag again.
        setRefreshing(true);
        if (newsFetcher == null) {
            newsFetcher = new NewsDataFetcher(host);
        }

        // The first call after SubscribeNewsHandler sets needInitLoad serves the local list
        // without any network. One item or fewer queues handler message 1 after 100 ms, and an
        // expired cache queues it after 500 ms; message 1 makes the host reload this channel.
        if(needInitLoad){
            newsList = localNewsList;
            setRefreshing(false);
            if (newsList == null || newsList.size() <= 1) {
                mainHandler.sendEmptyMessageDelayed(1, 100);
            } else if (isCacheExpired()) {
                mainHandler.sendEmptyMessageDelayed(1, 500);
            }
            needInitLoad = false;
            return check(newsList);
        }


        // With no argument the fetch is tried up to 4 times (i = 0..3) and stops once more than
        // one item arrives. The last result is then saved locally; a failed last fetch leaves
        // nothing to save.
        if(lastRowkey == null) {
            for(int i=0; i<=3; i++) {
                searchInfo = newsFetcher.fetchNews("refresh", channelCode, titleName, "", "", "", titleUrl);
                if(searchInfo != null) {
                    newsList = searchInfo.getNewsList();
                    if (newsList != null && newsList.size() > 1) {
                        break;
                    }
                } else {
                    newsList = null;
                }
            }
            saveLocalNews();

        } else {
                searchInfo = newsFetcher.fetchNews("refresh", channelCode, titleName, "", "", "", titleUrl);

            // A failed fetch returns STATE_ERROR and leaves newsList as it was.
            if(searchInfo == null){
                setRefreshing(false);
                return LoadingPage.ResultState.STATE_ERROR;
            }else{
                newsList = searchInfo.getNewsList();

            }
        }
        setRefreshing(false);

        return check(newsList);
    }




    public View createLoadMoreView(int position) {
        // Builds a fresh footer on each call and rebinds loadMoreErrorView, loadMoreLayout and
        // loadMoreContainer to it, so updateLoadMoreView and RetryClickListener act on the newest
        // footer.
        View container = AppUtils.inflateView(R.layout.load_more);
        loadMoreErrorView = (TextView) container.findViewById(R.id.load_more_error_tv);
        loadMoreLayout = (LinearLayout) container.findViewById(R.id.ll_load_more);
        loadMoreContainer = (LinearLayout) container.findViewById(R.id.ll_loadmore);
        loadMoreErrorView.setOnClickListener(new RetryClickListener(this));

        // Asking again for the same position hides the loading row in the new footer.
        if (loadMoreIndex != position) {
            loadMoreIndex = position;
            loadMoreContainer = (LinearLayout) container.findViewById(R.id.ll_loadmore);
        } else {
            loadMoreLayout.setVisibility(View.GONE);
        }

        updateLoadMoreView(loadMoreErrorView, loadMoreLayout);
        return container;
    }


    @SuppressLint("ResourceAsColor")
    public void updateLoadMoreView(TextView errorView, LinearLayout loadingView) {
        // The footer background follows night mode on every redraw.
        if (BaseApplication.isNightMode) {
            AppUtils.setBackgroundRes(loadMoreContainer,
                    R.color.night_refresh_header_background);
        } else {
            AppUtils.setBackgroundRes(loadMoreContainer,
                    R.color.day_refresh_header_background);
        }
        // Normal shows the loading row, no-more hides both rows and error shows only the retry
        // text.
        if (loadMoreState == loadMoreStateNormal) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
        if (loadMoreState == loadMoreStateNoMore) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The toast needs both the global no_more flag and a list offset beyond 20 in size: an
            // offset of -25 shows it, and -10 does not.
            if ("no_more".equals(BaseApplication.loadMoreState) && Math.abs(listView.getOffset()) > 20) {
                AppUtils.showToast("无更多数据");
            }
        }
        if (loadMoreState == loadMoreStateError) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            if (host != null) {
                host.showLongTipDelayed();
            }
        }
    }


    final List<NewsSearchInfo.NewsData> loadMoreNews() {
        // Runs on LoadMoreTask's worker thread. With no previous result it fetches the first page;
        // otherwise it asks for the next page with the previous result's stkey, lastcol and split
        // words. It then replaces searchInfo, so each call moves the cursor forward.
        if (searchInfo == null) {
            searchInfo = newsFetcher.fetchNews("refresh", channelCode, titleName,   "", "", "", titleUrl);
        } else {
            searchInfo = newsFetcher.fetchNews("next", channelCode, titleName, searchInfo.getStkey(), searchInfo.getLastcol(),
                    searchInfo.getSplitwordsarr(), titleUrl);
        }

        final List<NewsSearchInfo.NewsData> moreList;
        // A failed fetch returns null, so LoadMoreResultUpdater sets the error state, and
        // searchInfo is now null, so the next call starts again from the first page.
        if (searchInfo == null) {
            moreList = null;
        } else {
            moreList = searchInfo.getNewsList();
            if (moreList != null && moreList.size() > 0) {
                Log.d("NewsFragment", "List = " + displayList.size() + "     dataMore = "
                        + moreList.size());


                // Stores the page in the local cache starting at the current displayList size;
                // with 20 items shown it starts at 20. displayList itself grows later, when
                // LoadMoreResultUpdater runs on the UI thread.
                localCache.saveNews(searchInfo, displayList.size());
            }
        }

        return moreList;
    }


    public void requestLoadMore() {
        // The fetch runs on the shared pool; the footer is updated when the result is posted back.
        ThreadPoolHolder.getInstance().execute(new LoadMoreTask(this));
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }


    @Override
    public RefreshListview getListView() {
        return listView;
    }

    @Override
    public void refreshListView() {
        loadRefreshData();
    }

    @Override
    public String getTitleName() {
        return titleName;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void setNewsPager(NewsPager host) {
        this.host = host;
    }

    @Override
    public void refreshNightMode() {
        // Only a redraw is needed, since rows pick their colors when the adapter rebinds them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNewsList(List newsList) {
        this.newsList = newsList;

        // Saves first, then builds the tip before cacheNewsUrls, because cacheNewsUrls rewrites
        // the saved URL string that buildRefreshTip compares against; in the other order every URL
        // would count as seen. The tip then goes to SubscribeSelectTopTask on the UI thread.
        saveLocalNews();

        final String tip = buildRefreshTip();


        cacheNewsUrls();
        AppUtils.runOnUiThread(new SubscribeSelectTopTask(this, tip));
    }


    /**
     * Routes the list's pull gesture to onRefresh; both notify-view callbacks do nothing.
     */
    class PullRefreshListener implements RefreshListview.OnRefreshListener {
        @Override
        public void onRefreshing() {
            System.out.println("正在刷新，访问网络");
            onRefresh();
        }

        @Override
        public void onNotifyViewShow(String desc) {

        }

        @Override
        public void onNotifyViewHidden(boolean isOpen) {
        }
    }




}
