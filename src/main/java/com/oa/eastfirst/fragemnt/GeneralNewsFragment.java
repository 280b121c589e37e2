/*
 * Shows one news channel as a pull-to-refresh list, fed by a disk cache and a network source, and
 * runs loading, refreshing and load-more on a shared thread pool. onCreate reads the channel
 * arguments and the cached list; onLoad, called by the loading page, first returns cached news
 * (scheduling a network reload when the cache is thin or expired) and later fetches fresh pages
 * with retries. Fetched lists come back through setNewsList, which caches them, builds a hint from
 * unseen URLs, records the URLs in preferences and posts a UI task; refreshUI then rebuilds
 * displayedNews and notifies the adapter. The refreshing flag gates new refresh and load-more
 * submissions, and the host NewsPager must be set before the view is built because its handler
 * receives the adapter and status messages.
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
import com.oa.eastfirst.adapter.GeneralNewsListAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.data.NewsCache;
import com.oa.eastfirst.data.NewsDataSource;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.ui.widget.LoadingPage;
import com.oa.eastfirst.ui.widget.RefreshListview;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")

public class GeneralNewsFragment extends NewsFragment {
    private final String	logTag					= "NewsFragment";

    /**
     * Message codes; MSG_UPDATE_ADAPTER goes to the host pager's handler, and onLoad uses the
     * literal 1 for the delayed network reload on mainHandler.
     */
    public static int		MSG_INITIALIZED			= 0;
    public static int		MSG_UPDATE_ADAPTER		= 3;
    public static int		MSG_SHOW_ERROR			= 4;
    public static int		MSG_DELAYED_LOAD		= 1;

    public final int			TYPE_REFRESH			= 0;
    public final int			TYPE_LOAD_MORE			= 1;

    NewsDataSource				dataLoader;
    RefreshListview				listView;
    GeneralNewsListAdapter			adapter;

    TextView					loadMoreErrorView;

    MainActivity				mainActivity;
    Activity					activity;
    private String				channelId;
    private String				titleUrl;
    String						titleName;
    LinearLayout				loadMoreContainer;
    private LinearLayout		loadMoreLayout;

    /**
     * 是否展示缓存数据，如果是第一次打开应用，首屏数据展示缓存数据，下拉刷新时，新拉取的二级栏目数据展示网络请求数据
     */
    boolean						useCachedData;

    private boolean				refreshing;

    /**
     * Last position passed to createLoadMoreView, used to tell a repeated request for the same
     * footer from a new one.
     */
    private int					lastIndex;

    int							index;

    private NewsCache			newsCache;

    List<TopNewsInfo>			topNewsInfos;

    private List<TopNewsInfo>	cachedNewsInfos;

    NewsPager					host;

    int							TYPE_FOOTER				= 2;

    int							STATE_NORMAL			= 0;						// 正常

    int							STATE_ERROR				= -1;						// 错误

    int							STATE_NO_MORE			= 2;						// 加载没有更多数据

    /**
     * One of STATE_NORMAL, STATE_ERROR or STATE_NO_MORE; read by updateLoadMoreView and reset to
     * normal after a successful refresh.
     */
    int							loadState				= STATE_NORMAL;				// 加载更多的状态
    /**
     * Backing list handed to the adapter; restoreNewsList clears and refills this same instance
     * rather than assigning a new list.
     */
    List<TopNewsInfo>			displayedNews			= new ArrayList<TopNewsInfo>();

    /**
     * Comma-terminated URLs of the latest fetch, written to preferences under "top20news_id" plus
     * the channel id and later read by getRefreshHint.
     */
    private StringBuffer		newsUrlRecord			= new StringBuffer();

    /**
     * Snapshot of the latest fetched list; restoreNewsList prefers it over topNewsInfos when
     * non-empty.
     */
    private List<TopNewsInfo>	cachedNews				= new ArrayList<TopNewsInfo>();

    /**
     * Appended to newsUrlRecord by restoreNewsList; saveNewsIds empties it.
     */
    private StringBuffer		pendingUrls				= new StringBuffer();

    boolean						canRefresh				= true;

    final Object				lock					= new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be read first because initDataLoader builds the cache from titleUrl and
        // the channel id.
        initArguments();
        mainActivity = (MainActivity) getActivity();
        setRefreshing(false);
        initDataLoader();
        // 加载数据
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initArguments() {

        Bundle args = getArguments();
        // With no arguments every string falls back to "" and index to 0.
        setChannelId(args != null ? args.getString("titletype") : "");
        titleUrl = args != null ? args.getString("titleURL") : "";
        titleName = args != null ? args.getString("titleName") : "";
        index = args != null ? args.getInt("index") : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void fetchNewsInBackground() {
        ThreadPoolHolder.getInstance().execute(new GeneralLoadTask(this));
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    public synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    @SuppressLint("NewApi")
    public View onSuccessedView() {

        Log.e("generalfragment", "onSuccessedView");
        // Fills displayedNews before the adapter is created over it.
        restoreNewsList();

        initRefreshTime();

        listView = new RefreshListview(AppUtils.getAppContext(), getChannelId());

        adapter = new GeneralNewsListAdapter(displayedNews, this, mainActivity, listView, host);
        listView.setAdapter(adapter);

        // Passes the new adapter to the pager's handler.
        Message message = Message.obtain();
        message.obj = adapter;
        message.what = MSG_UPDATE_ADAPTER;
        host.getHandler().sendMessage(message);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        if (BaseApplication.isNightMode) {
            listView.setBackgroundResource(R.color.listview_background_night);
        } else {
            listView.setBackgroundResource(R.color.listview_background);
        }

        // 去掉overscroll效果
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        listView.setOnRefreshListener(new RefreshListener());

        activity = getActivity();
        listView.setOnSearchListener(new SearchClickListener(this));
        listView.setOnItemClickListener(new NewsItemClickListener(this));

        setRefreshing(false);
        return listView;

    }

    /**
     * Counts fetched items whose URL does not occur in the stored URL string; for example stored
     * "a,b," and fetched a and c give 1, so the hint reads appName + "为您推荐1条更新". With nothing
     * stored every item counts; with an empty stored string none do.
     */
    final String getRefreshHint() {
        String refreshHint = "暂无更新，休息会儿";
        if (topNewsInfos == null) {
            return refreshHint;
        }

        String cachedIds = PrefUtils.getString(AppUtils.getAppContext(), "top20news_id" + getChannelId(), null);
        int countNews = 0;
        for (TopNewsInfo topNewsInfo : topNewsInfos) {
            // contains is a substring test over the whole comma-joined string, not a match per
            // entry.
            if (cachedIds == null || (!TextUtils.isEmpty(cachedIds) && !cachedIds.contains(topNewsInfo.getUrl()))) {
                countNews++;
            }
        }

        if (countNews == 0) {
            refreshHint = "暂无更新，休息会儿 ";
        } else if (countNews > 0) {
            refreshHint = AppUrls.appName + "为您推荐" + countNews + "条更新";
        }
        return refreshHint;
    }

    /**
     * Seeds the channel's refresh time and its formatted label only on the first run, when no time
     * is stored yet.
     */
    private void initRefreshTime() {
        long lastUpdateTime = PrefUtils.getLong(AppUtils.getAppContext(), "refresh_time" + getChannelId(), 0L);
        if (lastUpdateTime == 0) {
            long systemTime = System.currentTimeMillis();
            String refreshLabel = AppUtils.formatTime(systemTime, lastUpdateTime);
            PrefUtils.putLong(AppUtils.getAppContext(), "refresh_time" + getChannelId(), systemTime);
            PrefUtils.putString(AppUtils.getAppContext(), "refresh_time_format" + getChannelId(), refreshLabel);
        }
    }

    /**
     * Must run after getRefreshHint, because it overwrites the stored URL string the hint compares
     * against.
     */
    final void saveNewsIds() {
        if (topNewsInfos == null) {
            return;
        }

        cachedNews.clear();
        pendingUrls.delete(0, pendingUrls.length());

        for (TopNewsInfo topNewsInfo : topNewsInfos) {
            newsUrlRecord.append(topNewsInfo.getUrl() + ",");
            // Writes the growing record on every iteration, so the stored value ends as all URLs
            // joined with trailing commas.
            PrefUtils.putString(AppUtils.getAppContext(), "top20news_id" + getChannelId(), newsUrlRecord.toString());

            cachedNews.add(topNewsInfo);
        }
    }

    /**
     * Rebuilds the displayed list from the newest snapshot, falling back to topNewsInfos when no
     * snapshot exists, and resets the URL record to pendingUrls.
     */
    final void restoreNewsList() {
        if (topNewsInfos == null) {
            return;
        }

        displayedNews.clear();
        newsUrlRecord.delete(0, newsUrlRecord.length());

        if (cachedNews == null || cachedNews.size() == 0) {
            displayedNews.addAll(topNewsInfos);
        } else {
            displayedNews.addAll(cachedNews);
        }
        newsUrlRecord.append(pendingUrls.toString());
    }

    /**
     * A null or empty result counts as failure. The error view replaces the list only if nothing
     * is shown yet, and a ShowNotifyInfoThread is started. On success the validity window is extended
     * before the displayed list is rebuilt.
     */
    public void refreshUI(final String textHint) {
        if (topNewsInfos == null || topNewsInfos.size() <= 0) {
            listView.setRefreshFinshed(false, "网络连接失败");// 网络请求失败

            // Replaces the list with the error view only when nothing is on screen; an existing
            // list stays visible after a failed refresh.
            if (displayedNews.size() == 0) { // 当前列表展示的数据为空
                showSuccessedView(false);
                showErrorView(true);
            }

            if (host != null) {
                host.showNetworkHint();
            }

            new ShowNotifyInfoThread(this).start();
        } else {
            Log.e("generalfragment", "refreshUI");
            listView.setRefreshFinshed(true, textHint);
            showSuccessedView(true);
            updateValidTime();
            restoreNewsList();

            // Tells the host pager the refresh succeeded; loadState is reset so the footer leaves
            // any error or no-more state.
            host.getHandler().sendEmptyMessage(0);
            loadState = STATE_NORMAL;
        }
        // Runs on both paths, and the refreshing flag is cleared last so new refreshes can be
        // submitted.
        adapter.notifyDataSetChanged();// 通知listView更新数据
        setRefreshing(false);
    }

    class RefreshListener implements RefreshListview.OnRefreshListener {

        @Override
        public void onRefreshing() {
            GeneralNewsFragment.this.onRefresh(); // 网络请求提取数据
        }

        @Override
        public void onNotifyViewShow(String refreshLabel) {
        }

        @Override
        public void onNotifyViewHidden(boolean isScrollUp) {
        }
    }

    @Override
    public void onRefresh() {

        // Skips the request while a load is in flight, so repeated pull gestures don't start
        // parallel refresh tasks.
        if (!isRefreshing()) {
            ThreadPoolHolder.getInstance().execute(new GeneralRefreshTask(this));
        }
    }

    private void updateValidTime() {
        // 数据有效期为20分钟
        Long validTime = System.currentTimeMillis() + 1200000L;
        PrefUtils.putLong(AppUtils.getAppContext(), getChannelId() + "validTime", validTime.longValue());
    }

    private long getValidTime() {
        return PrefUtils.getLong(AppUtils.getAppContext(), getChannelId() + "validTime", 0L);
    }

    /**
     * With no stored deadline the default 0 makes any current time count as expired.
     */
    final boolean isDataExpired() {
        Long now = System.currentTimeMillis();
        Long validTime = getValidTime();
        return now > validTime;
    }

    /**
     * Replaces the whole cache with the current list and extends the valid time and refresh time;
     * an empty or null list leaves cache and timestamps untouched.
     */
    final void cacheNews() {
        if (newsCache == null) {
            newsCache = new NewsCache(getActivity(), titleUrl, getChannelId(), BaseApplication.imei);
        }
        if (topNewsInfos != null && topNewsInfos.size() > 0) {
            newsCache.clearCache();// 清除缓存
            newsCache.saveNews(topNewsInfos, 0);
            updateValidTime();
            long systemTime = System.currentTimeMillis();
            PrefUtils.putLong(AppUtils.getAppContext(), "refresh_time" + getChannelId(), systemTime);
        }
    }

    Handler	mainHandler;
    Handler	refreshHandler;

    public GeneralNewsFragment() {

        mainHandler = new GeneralMessageHandler(this);
        refreshHandler = new GeneralNotifyHandler(this);
    }

    /**
     * The index argument is not used; the next page is anchored on the last displayed item's
     * rowkey in loadMoreNews.
     */
    @Override
    public void onLoadMore(int index) {

        if (!isRefreshing()) {

            // With an empty list the refreshing state view is shown so the user sees progress
            // while the first page loads.
            if (displayedNews.size() == 0) {
                setRefreshStateView();// 第一次waiting
            }
            ThreadPoolHolder.getInstance().execute(new GeneralReloadTask(this));

        }
    }

    @Override
    public void setNewsList(List newsList) {
        topNewsInfos = newsList;
        cacheNews();
        String refreshHint = getRefreshHint();

        saveNewsIds();

        AppUtils.postTask(new GeneralSelectTopTask(this, refreshHint));

    }

    private void initDataLoader() {
        if (newsCache == null) {
            newsCache = new NewsCache(getActivity(), titleUrl, getChannelId(), BaseApplication.imei);
        }
        // Read once here; onLoad hands this list out on the first load while useCachedData is set.
        cachedNewsInfos = newsCache.loadCachedNews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both branches send message 0, so it goes out whenever nothing is displayed yet.
        if (displayedNews == null || displayedNews.size() == 0) {
            if (channelId != null && titleUrl != null && titleName != null) {
                mainHandler.sendEmptyMessage(0);
            } else {
                mainHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public LoadingPage.ResultState onLoad(String lastRowkey) {
        // Set before any fetch so refresh and load-more requests are ignored until this load
        // finishes.
        setRefreshing(true);
        if (dataLoader == null) {
            dataLoader = new NewsDataSource(host, titleUrl, getChannelId(), BaseApplication.imei);
        }

        Log.e("tag", "topNewsInfo==" + dataLoader.getType());

        LoadingPage.ResultState state;
        if (useCachedData) {
            topNewsInfos = cachedNewsInfos;
            setRefreshing(false);
            // A cache with one item or none triggers a network reload after 100 ms; a fuller but
            // expired cache does so after 500 ms.
            if (topNewsInfos.size() <= 1) {// 缓存无数据，发送Handler消息请求网络数据
                mainHandler.sendEmptyMessageDelayed(1, 100L);
            } else if (isDataExpired()) {
                mainHandler.sendEmptyMessageDelayed(1, 500L);
            }
            // Cleared so only the first load is served from the cache; later loads go to the
            // network.
            useCachedData = false;
            state = topNewsInfos.size() == 0 ? LoadingPage.ResultState.STATE_REFRESH : check(topNewsInfos);
        } else {
            Log.e("tag", "topNewsInfo222==" + dataLoader.getType());
            if (lastRowkey != null) {
                topNewsInfos = (List<TopNewsInfo>) dataLoader.getData("", "refresh", lastRowkey, BaseApplication.imei);
            } else {
                // Up to four attempts; a result with one item or fewer counts as not enough and is
                // retried, and after the fourth the last result is kept as is.
                for (int i = 0; i <= 3; i++) {// 最多尝试4次
                    topNewsInfos = (List<TopNewsInfo>) dataLoader.getData("", "refresh", BaseApplication.imei);
                    if (topNewsInfos != null && topNewsInfos.size() > 1) {
                        break;
                    }
                }
                // Only first-page fetches are written to the cache; a fetch anchored on lastRowkey
                // is not.
                cacheNews();
            }
            Log.e("tag", "topNewsInfo222==" + topNewsInfos);
            setRefreshing(false);
            state = check(topNewsInfos);
        }
        return state;
    }

    public View createLoadMoreView(int position) {

        View loadMoreView = AppUtils.inflateLayout(R.layout.load_more);
        loadMoreErrorView = (TextView) loadMoreView.findViewById(R.id.load_more_error_tv);
        loadMoreContainer = (LinearLayout) loadMoreView.findViewById(R.id.ll_load_more);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.ll_loadmore);
        loadMoreErrorView.setOnClickListener(new GeneralRetryClickListener(this));

        // A new position is recorded; asking again for the same position starts with the container
        // hidden, though updateLoadMoreView then sets visibility again from loadState.
        if (lastIndex != position) {
            lastIndex = position;
            loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.ll_loadmore);

        } else {
            loadMoreContainer.setVisibility(View.GONE);
        }
        updateLoadMoreView(loadMoreErrorView, loadMoreContainer);

        return loadMoreView;
    }

    @SuppressLint("ResourceAsColor")
    public void updateLoadMoreView(TextView errorTv, LinearLayout loadMoreContainer) {
        PrefUtils.getString(AppUtils.getAppContext(), "mode", null);
        // 夜间模式
        if (BaseApplication.isNightMode) {
            AppUtils.setViewBackground(loadMoreLayout, R.color.night_refresh_header_background);
        } else {
            AppUtils.setViewBackground(loadMoreLayout, R.color.day_refresh_header_background);
        }

        if (loadState == STATE_NORMAL && loadMoreContainer != null && errorTv != null) {
            loadMoreContainer.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.GONE);
        }
        // The "no more" toast appears only when the application flag says so and the list has been
        // pulled more than 20 units past its resting offset.
        if (loadState == STATE_NO_MORE) {
            loadMoreContainer.setVisibility(View.GONE);
            errorTv.setVisibility(View.GONE);
            if ("no_more".equals(BaseApplication.loadMoreState)) {
                if (Math.abs(listView.getOffset()) > 20) {
                    AppUtils.showToast("无更多数据");
                }
            }
        }
        if (loadState == STATE_ERROR) {
            if (loadMoreContainer != null && errorTv != null) {
                loadMoreContainer.setVisibility(View.GONE);
                errorTv.setVisibility(View.VISIBLE);
            }
            if (host != null) {
                host.showLongTipDelayed();
            }
        }
    }

    /**
     * Needs a non-empty displayedNews and an initialized dataLoader; the last item's rowkey
     * anchors the "next" request, and a non-empty result is appended to the cache after that
     * rowkey. The result may be null or empty.
     */
    final List<TopNewsInfo> loadMoreNews() {
        String beforeReload;
        List<TopNewsInfo> moreList;
        int currentCount = displayedNews.size();
        int lastIndex = currentCount - 1;
        TopNewsInfo bean = displayedNews.get(lastIndex);
        beforeReload = bean.getRowkey();
        moreList = (List<TopNewsInfo>) dataLoader.getData(beforeReload, "next", BaseApplication.imei);

        if (moreList != null && moreList.size() > 0) {
            Log.d(logTag, "getMoreList = " + moreList.size());
            newsCache.appendNews(moreList, beforeReload);
        }
        return moreList;
    }

    public void fetchMoreInBackground() {
        ThreadPoolHolder.getInstance().execute(new GeneralLoadMoreTask(this));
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
        fetchNewsInBackground();
    }

    @Override
    public String getTitleName() {
        return titleName;
    }

    @Override
    public void setNewsPager(NewsPager host) {
        this.host = host;
    }

    @Override
    public void refreshNightMode() {
        if (adapter != null) {
            Log.e("devtag", "lvAdapter.notifyDataSetChanged");
            adapter.notifyDataSetChanged();
        }
        // Views exist only after onSuccessedView, so both null checks let this run before the list
        // is built.
        if (listView != null) {
            // 切换夜间listView背景色
            if (BaseApplication.isNightMode) {
                listView.setBackgroundResource(R.color.listview_background_night);
            } else {
                listView.setBackgroundResource(R.color.listview_background);
            }

            listView.updateNightView();
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }
}
