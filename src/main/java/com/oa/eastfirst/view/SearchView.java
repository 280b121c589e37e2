/*
 * A LinearLayout that inflates one search screen and switches it among five sections: saved
 * history chips, a hot keyword or hot subscription list, a catalog list filtered as the user
 * types, a progress/error/empty panel, and a news result list. Callers construct it and then call
 * init, which reads history, requests catalog data, finds the views, shows the history state and
 * wires the listeners. Typing, button taps and chip or list clicks all lead to doSearch, which
 * sends a SearchRequest; the SearchHttpResponseDispose callback stores the results and paging
 * tokens and then changes state. refreshView is the one place where a state code sets the
 * visibility of every section, and needDisposeSearchResult decides whether a late response may
 * still change the screen.
 */
package com.oa.eastfirst.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.HotWordsRequest;
import com.oa.eastfirst.account.request.SearchRequest;
import com.oa.eastfirst.account.request.SubscribeCatalogRequest;
import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.activity.SubScribtActivity;
import com.oa.eastfirst.adapter.HotKeysAdapter;
import com.oa.eastfirst.adapter.HotSubscribeAdapter;
import com.oa.eastfirst.adapter.SearchResultAdapter;
import com.oa.eastfirst.adapter.SearchCatalogAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.XCFlowLayout;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.ReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 和NewsSearchActivity共用的搜索
 */
@SuppressLint("NewApi")
public class SearchView extends LinearLayout {

    //状态
    public static final int HISTORY = 0;//历史
    /**
     * The state codes HISTORY to ONSEARCHCATALOG (0 to 7) are only passed to refreshView, where
     * each case sets the history, hot keyword, progress, news and catalog sections.
     */
    public static final int HOTKEYWORDS = 1;//热门关键词

    public static final int TOBEFORSEARCH = 2;//历史+热门
    public static final int TOAFTERSEARCH = 3;//搜索结果
    public static final int ONSEARCHING = 4;//正在搜索
    public static final int ONSEARCHERROR = 5;//搜索失败或异常
    public static final int ONSEARCHNULL = 6;//搜索结果为空
    public static final int ONSEARCHCATALOG = 7;//搜索栏目

    //版块
    public static final int TYPE_SEARCH = 0;
    /**
     * The type field holds one of these values, but this class only compares it with TYPE_SEARCH
     * and TYPE_SUBSCRIBE. TYPE_SEARCH turns on reading and saving history, the network hot word
     * list and its header row. TYPE_SUBSCRIBE fills the hot list from otherChannelList instead of
     * the network.
     */
    public static final int TYPE_SUBSCRIBE = 1;
    public static final int TYPE_SUBSCRIBE_BOTTOM = 2;
    public static final int TYPE_RELATIVE_SEARCH = 3;

    /**
     * Most recent keyword first: doSearch moves a repeated keyword to index 0. It is never null
     * once initData has run, because a failed or empty read is replaced by an empty list.
     */
    public List<String> historyKeyWords;
    /**
     * Cleared and refilled in place by the hot words callback. The same object is handed to
     * HotKeysAdapter in initView, so initData must create it first.
     */
    List<String> hotWordsList;
    /**
     * Set only by the catalog callback and handed to SearchCatalogAdapter there.
     */
    List<SubscribtCatalogInfo> subData;
    public ImageView imgbtn_titlebar_left;
    TextView text_onsearch;
    AutoCompleteTextView edit_search;
    TextView btn_search;
    /**
     * Stays null until the catalog request succeeds. Until then afterTextChanged shows the catalog
     * list but skips filtering.
     */
    SearchCatalogAdapter searchCatalogAdapter;
    ListView listview_news;
    /**
     * The query plus three paging tokens that each SearchRequest sends. A new search resets the
     * tokens to empty strings, and each successful response stores the tokens it returns, so the
     * next loadMore continues from that page.
     */
    String keyWords = "";
    String stkey = "";
    String lastcol = "";
    String splitwordsarr = "";
    ListView listview_catalog;
    RelativeLayout rl_search;
    ImageView btn_clear;
    View content_onsearch;
    ImageView img_onsearch;
    View line_history;
    XCFlowLayout layout_history;
    View content_history;
    ImageView clear_history;
    View content_hotkeys;
    ListView list_hotkeys;
    LinearLayout content_hotsub;
    ListView listview_hotkeys;

    View search_bar;
    TextView tv_hotsub;
    View line_hotsub;
    View ll_root;
    TextView tv_history;

    /**
     * Passed to SearchResultAdapter and forwarded as the "from" extra when a catalog item opens
     * SubScribtActivity.
     */
    private int from;

    private SearchResultAdapter searchAdapter;
    private HotSubscribeAdapter hotSubscribeAdapter;
    HotKeysAdapter hotKeysAdapter;
    /**
     * The subscribed channels and all channels. refreshNewsList reloads both from
     * hotSubscribeAdapter before it builds a result adapter, so changes made in the hot list reach
     * the results and the catalog extras.
     */
    private ArrayList<TitleInfo> userChannelList;
    private ArrayList<TitleInfo> otherChannelList;

    /**
     * The latest response. A load-more response overwrites it with that page only, because the
     * earlier items already live in the adapter.
     */
    NewsSearchInfo searchInfo;
    List<TitleInfo> subScriptList;
    /**
     * isSearch is true between sending a request and any of its callbacks. needDisposeSearchResult
     * is set after each request and cleared when the field is emptied or cancel is tapped, and a
     * callback that finds it false returns without changing the screen. The hot words callback
     * switches the view only while isSearchCatalog is false.
     */
    boolean isSearch = false;
    boolean needDisposeSearchResult = false;
    boolean isSearchCatalog = false;
    int type;
    private Context context;

    /**
     * Inflates activity_newssearch into this layout with attachToRoot set to true, so the views
     * become children that initView can find. The fields stay null until init runs.
     */
    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_newssearch,
                this, true);
    }

    /**
     * The constructor used when the view is inflated from XML; it works the same way as the
     * others.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_newssearch,
                this, true);
    }

    public SearchView(Context context) {
        super(context);
        // Every constructor stores the context field, which the keyboard helpers,
        // updateNightView and the catalog adapter read.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_newssearch,
                this, true);
    }

    /**
     * 隐藏键盘
     */
    public void hidenKeyBoard() {
        // Uses this view's window token, so the keyboard hides whichever child holds focus. It is
        // called after each search is sent and whenever the catalog list's scroll state changes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);        //隐藏键盘
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard() {
        //键盘对象
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard with SHOW_FORCED and this view as the target. Nothing in this class
        // calls it.
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);        //显示键盘
    }

    /**
     * 主函数
     *
     * @param from            来源
     * @param type            版块（搜索，精选，精选底部)
     * @param userChannelList 已有订阅的
     * @param otherChannelList 所有订阅的
     */
    public void init(int from, int type, ArrayList<TitleInfo> userChannelList, ArrayList<TitleInfo> otherChannelList) {
        // Order matters. type must be set before initData, which reads history only for
        // TYPE_SEARCH. initData must run before initView, which hands hotWordsList to
        // HotKeysAdapter. initView must run before setAction, because setAction attaches listeners
        // to the views that initView finds.
        this.from = from;
        this.type = type;
        this.userChannelList = userChannelList;
        this.otherChannelList = otherChannelList;
        initData();
        initView();
        setAction();
    }

    /**
     * 初始化view
     */
    public void initView() {
        ll_root = findViewById(R.id.ll_root);
        search_bar = findViewById(R.id.search_bar);
        tv_hotsub = (TextView) findViewById(R.id.tv_hotsub);
        btn_clear = (ImageView) findViewById(R.id.btn_clear);
        tv_history = (TextView) findViewById(R.id.tv_history);
        btn_search = (TextView) findViewById(R.id.btn_search);
        edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
        // The field is emptied before setAction attaches the TextWatcher, so this does not trigger
        // a state change.
        edit_search.setText("");
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        content_onsearch = findViewById(R.id.content_onsearch);
        img_onsearch = (ImageView) findViewById(R.id.img_onsearch);
        text_onsearch = (TextView) findViewById(R.id.text_onsearch);
        line_history = findViewById(R.id.line_history);
        line_hotsub = findViewById(R.id.line_hotsub);
        layout_history = (XCFlowLayout) findViewById(R.id.layout_history);
        content_history = findViewById(R.id.content_history);
        clear_history = (ImageView) findViewById(R.id.clear_history);
        content_hotkeys = findViewById(R.id.content_hotkeys);
        list_hotkeys = (ListView) findViewById(R.id.list_hotkeys);
        content_hotsub = (LinearLayout) findViewById(R.id.content_hotsub);
        listview_hotkeys = (ListView) findViewById(R.id.listview_hotkeys);
        // Only TYPE_SEARCH shows the network hot keyword list. The subscription section starts
        // hidden for every type, and refreshKeyWorlds shows it later only when subScriptList has
        // items.
        if (type == TYPE_SEARCH) {
            listview_hotkeys.setVisibility(View.VISIBLE);
            content_hotsub.setVisibility(View.GONE);
        } else {
            listview_hotkeys.setVisibility(View.GONE);
            content_hotsub.setVisibility(View.GONE);
        }
        // Must exist before initHotWords, which clears and refills it for TYPE_SUBSCRIBE.
        subScriptList = new ArrayList<>();
        // Both hot list adapters share OnKeyWordsClickListener, so clicking an item in either one
        // searches for that item's text.
        hotSubscribeAdapter = new HotSubscribeAdapter(getContext(), otherChannelList, userChannelList, list_hotkeys);
        hotSubscribeAdapter.setOnItemClickListener(new OnKeyWordsClickListener());
        list_hotkeys.setAdapter(hotSubscribeAdapter);
        hotKeysAdapter = new HotKeysAdapter(getContext(), hotWordsList);
        hotKeysAdapter.setOnItemClickListener(new OnKeyWordsClickListener());
        listview_hotkeys.setAdapter(hotKeysAdapter);
        listview_news = (ListView) findViewById(R.id.listview_news);
        listview_catalog = (ListView) findViewById(R.id.listview_catalog);
        // Scrolling the catalog list hides the keyboard so more results are visible.
        listview_catalog.setOnScrollListener(new OnListViewScroll());
        applyScrollListener();
        imgbtn_titlebar_left = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
        // HISTORY shows the stored history and hides the other sections.
        refreshView(HISTORY);
    }

    /**
     * 更新夜间日间view
     */
    public void updateNightView() {
        // When isNightMode is true, night resources are applied here and in
        // initHistoryLayout. This must run after initView because it uses the views found there.
        if (BaseApplication.isNightMode) {
            // Night resources; the day branch below sets the same views, so both branches must be
            // changed together.
            ll_root.setBackgroundResource(R.color.bg_news_night);//主题
            search_bar.setBackgroundResource(R.color.main_red_night);
            line_history.setBackgroundResource(R.color.mine_line_night);
            line_hotsub.setBackgroundResource(R.color.mine_line_night);
            btn_search.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            tv_history.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
            tv_hotsub.setBackgroundResource(R.color.bg_news_night);
            tv_hotsub.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            content_hotsub.setBackgroundResource(R.color.bg_news_night);
            clear_history.setImageResource(R.drawable.icon_delete_night);
            rl_search.setBackgroundResource(R.drawable.bg_search_sharp_night);//输入框
            btn_clear.setImageResource(R.drawable.night_ic_clear);
            edit_search.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
        } else {
            ll_root.setBackgroundResource(R.color.bg_news_day);//主题
            search_bar.setBackgroundResource(R.color.main_red_day);
            line_history.setBackgroundResource(R.color.mine_line_day);
            line_hotsub.setBackgroundResource(R.color.mine_line_day);
            btn_search.setTextColor(AppUtils.getColor(R.color.tab_text_color_selected_day));
            tv_history.setTextColor(AppUtils.getColor(R.color.font_list_item_title1_day));
            tv_hotsub.setTextColor(AppUtils.getColor(R.color.font_list_item_title1_day));
            tv_hotsub.setBackgroundResource(R.color.font_list_item_title1_day1);
            content_hotsub.setBackgroundResource(R.color.bg_news_day);
            clear_history.setImageResource(R.drawable.icon_delete);
            rl_search.setBackgroundResource(R.drawable.bg_search_sharp);//输入框
            btn_clear.setImageResource(R.drawable.ic_clear);
            edit_search.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
        }
        // The host activity is refreshed only when it is a NewsSearchActivity; other hosts keep
        // their own theme.
        if (context instanceof NewsSearchActivity) {
            AppUtils.refreshNightMode((NewsSearchActivity) context);
        }
        // Each adapter is notified so its rows re-bind with the new colours. Each one is
        // null-checked because the result adapter appears only after the first search and the
        // catalog adapter only after its request succeeds.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (hotSubscribeAdapter != null) {
            hotSubscribeAdapter.notifyDataSetChanged();
        }
        if (hotKeysAdapter != null) {
            hotKeysAdapter.notifyDataSetChanged();
        }
        if (searchCatalogAdapter != null) {
            searchCatalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    public void initData() {
        //历史
        if (type == TYPE_SEARCH) {
            // History is read only for TYPE_SEARCH, under the same "data"/"searchKeys" keys that
            // saveHistoryWorld writes. A read error is printed and leaves the list null, so the
            // check below replaces it with an empty list.
            try {
                historyKeyWords = (List<String>) DataStore.readObject(getContext(), "data", "searchKeys");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (historyKeyWords == null) {
            historyKeyWords = new ArrayList<>();
        }
        // A new empty list. When the hot section is first shown, refreshKeyWorlds sees size 0 and
        // calls initHotWords. The catalog request that follows is sent for every type.
        hotWordsList = new ArrayList<>();
        //栏目
        new SubscribeCatalogRequest().requestSubscribeCatalog(getContext(), 0, new GetCataGoryHttpResponseDispose(getContext(), null));
    }

    /**
     * 初始化热门关键字
     */
    public void initHotWords() {
        // TYPE_SUBSCRIBE copies otherChannelList and switches to HOTKEYWORDS without a request.
        // That passes back through refreshKeyWorlds, whose empty-list test applies only to
        // TYPE_SEARCH, so there is no loop. For TYPE_SEARCH the callback adds the header row, so
        // the list is never empty again and no second request is made.
        if (type == TYPE_SUBSCRIBE) {
            subScriptList.clear();
            subScriptList.addAll(otherChannelList);
            refreshView(HOTKEYWORDS);
        } else {
            new HotWordsRequest().requestHotWords(getContext(), new HotKeyWordsHttpResponseDispose(getContext(), null));
        }
    }

    /**
     * 刷新搜索参数
     */
    public void refreshSearchParams(String keyWords, String stkey, String lastcol, String splitwordsarr) {
        // Stores the values without checking them. New searches pass empty tokens and responses
        // pass their own tokens.
        this.keyWords = keyWords;
        this.stkey = stkey;
        this.lastcol = lastcol;
        this.splitwordsarr = splitwordsarr;
    }

    /**
     * 刷新view
     */
    final void refreshView(int index) {
        // Every case except HISTORY and HOTKEYWORDS sets all five sections. HISTORY leaves the hot
        // keyword section as it was, and HOTKEYWORDS leaves the history section as it was. For
        // example, after clearing the history the hot list stays visible under the now-hidden
        // history.
        switch (index) {
            case HISTORY:
                refreshOnSearch(false, ONSEARCHING);
                refreshNewsList(false);
                refreshHistoryKeyWords(true);
                refreshCatalogList(false);
                break;
            // flush is true here, so the hot adapters are notified. The hot words callback depends
            // on this to show freshly loaded words.
            case HOTKEYWORDS:
                refreshOnSearch(false, ONSEARCHING);
                refreshNewsList(false);
                refreshKeyWorlds(true, true);
                refreshCatalogList(false);
                break;
            // The idle screen shows history and hot keywords without notifying adapters, but an
            // empty hot word list still triggers a request.
            case TOBEFORSEARCH:
                refreshOnSearch(false, ONSEARCHING);
                refreshNewsList(false);
                refreshHistoryKeyWords(true);
                refreshKeyWorlds(true, false);
                refreshCatalogList(false);
                break;
            // Building the result list creates a new SearchResultAdapter from searchInfo, so
            // TOAFTERSEARCH is used for first pages only.
            case TOAFTERSEARCH:
                refreshOnSearch(false, ONSEARCHING);
                refreshHistoryKeyWords(false);
                refreshKeyWorlds(false, false);
                refreshNewsList(true);
                refreshCatalogList(false);
                break;
            case ONSEARCHING:
                refreshHistoryKeyWords(false);
                refreshKeyWorlds(false, false);
                refreshOnSearch(true, ONSEARCHING);
                refreshNewsList(false);
                refreshCatalogList(false);
                break;
            case ONSEARCHERROR:
                refreshHistoryKeyWords(false);
                refreshOnSearch(true, ONSEARCHERROR);
                refreshKeyWorlds(false, false);
                refreshNewsList(false);
                refreshCatalogList(false);
                break;
            // An empty result still shows hot keywords below the message, except for
            // TYPE_SUBSCRIBE.
            case ONSEARCHNULL:
                refreshHistoryKeyWords(false);
                refreshOnSearch(true, ONSEARCHNULL);
                if (type == TYPE_SUBSCRIBE) {
                    refreshKeyWorlds(false, false);
                } else {
                    refreshKeyWorlds(true, false);
                }
                refreshNewsList(false);
                refreshCatalogList(false);
                break;
            case ONSEARCHCATALOG:
                refreshOnSearch(false, ONSEARCHING);
                refreshHistoryKeyWords(false);
                refreshKeyWorlds(false, false);
                refreshNewsList(false);
                refreshCatalogList(true);
                break;
        }
    }

    /**
     * 刷新搜索状态
     */
    private void refreshOnSearch(boolean isVisable, int state) {
        // The same panel serves three states. Each state sets its own background image and text,
        // chosen by type.
        if (!isVisable) {
            content_onsearch.setVisibility(View.GONE);
        } else {
            content_onsearch.setVisibility(View.VISIBLE);
            switch (state) {
                //搜索中
                case ONSEARCHING:
                    // The frame animation is set and started on every entry. The error and empty
                    // states replace this background with a static image.
                    img_onsearch.setBackgroundResource(R.anim.frame_anim);
                    ((AnimationDrawable) img_onsearch.getBackground()).start();
                    if (type == TYPE_SEARCH) {
                        text_onsearch.setText("正在努力搜索你喜欢的新闻");
                    } else {
                        text_onsearch.setText("正在努力推荐您感兴趣的内容");
                    }
                    break;
                //搜索失败或异常
                case ONSEARCHERROR:
                    img_onsearch.setBackgroundResource(R.drawable.icon_search_error);
                    if (type == TYPE_SEARCH) {
                        text_onsearch.setText("搜索失败，请检查网络");
                    } else {
                        text_onsearch.setText("网络异常，请检查网络");
                    }
                    break;
                //搜索为空
                case ONSEARCHNULL:
                    img_onsearch.setBackgroundResource(R.drawable.history_not_found);
                    if (type == TYPE_SEARCH) {
                        text_onsearch.setText("您搜索的新闻或许未在地球发生");
                    } else {
                        text_onsearch.setText("未搜索到相关新闻，换个词试试吧");
                    }
                    break;
            }
        }
    }

    /**
     * 刷新历史搜索词
     */
    private void refreshHistoryKeyWords(boolean isVisable) {
        // History is shown only when there is at least one keyword, and the chips are rebuilt on
        // every show so they match the list's current order.
        if (!isVisable) {
            content_history.setVisibility(View.GONE);
        } else {
            if (historyKeyWords != null && historyKeyWords.size() != 0) {
                content_history.setVisibility(View.VISIBLE);
                initHistoryLayout();
            } else {
                content_history.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷热门搜索词
     */
    private void refreshKeyWorlds(boolean isVisable, boolean flush) {
        // With isVisable false, only the container is hidden and the adapters are untouched.
        if (!isVisable) {
            content_hotkeys.setVisibility(View.GONE);
        } else {
            content_hotkeys.setVisibility(View.VISIBLE);
            // An empty TYPE_SEARCH list triggers a fetch instead of a notify. The callback then
            // calls refreshView(HOTKEYWORDS), which comes back here with flush true.
            if (type == TYPE_SEARCH && (hotWordsList == null || hotWordsList.size() == 0)) {
                this.initHotWords();
            } else {
                if (flush) {
                    if (type == TYPE_SEARCH) {
                        hotKeysAdapter.notifyDataSetChanged();
                    } else {
                        // The subscription section appears only when subScriptList has items, so
                        // an empty otherChannelList keeps it hidden.
                        if (subScriptList != null && subScriptList.size() != 0) {
                            content_hotsub.setVisibility(View.VISIBLE);
                            hotSubscribeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新新闻资讯
     */
    private void refreshNewsList(boolean isVisable) {
        // Hiding the list keeps the adapter, so searchAdapter remains available for
        // updateNightView and for later appends.
        if (!isVisable) {
            listview_news.setVisibility(View.GONE);
        } else {
            listview_news.setVisibility(View.VISIBLE);
            // Picks up subscription changes made in the hot subscription list before they are
            // passed to the new result adapter.
            if (hotSubscribeAdapter != null) {
                userChannelList = hotSubscribeAdapter.getUserChannelList();
                otherChannelList = hotSubscribeAdapter.getOtherChannelList();
            }
            searchAdapter = new SearchResultAdapter(getContext(), searchInfo, from, type, userChannelList, otherChannelList);
            //上拉加载更多
            searchAdapter.setLoadMoreListener(new SearchResultAdapter.OnLoadMoreListener() {

                @Override
                public void loadMore() {
                    // Load-more reuses the current keyword and stored tokens. doSearch(true) skips
                    // the history update and the progress panel, so the list stays on screen while
                    // the next page loads.
                    doSearch(true);
                }
            });
            listview_news.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新栏目搜索结果
     */
    private void refreshCatalogList(boolean isVisable) {
        // Only visibility changes here. The catalog adapter and its filter are set elsewhere.
        if (!isVisable) {
            listview_catalog.setVisibility(View.GONE);
        } else {
            listview_catalog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化搜索历史的流式布局
     */
    private void initHistoryLayout() {
        // Rebuilds one TextView chip per keyword in list order, newest first. All chips share one
        // MarginLayoutParams with a 5dp top margin and an 8dp right margin.
        layout_history.removeAllViews();
        int size = historyKeyWords.size();
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = AppUtils.dip2px(5);
        int left_margin = 0;
        int right_margin = AppUtils.dip2px(8);
        int top_margin = AppUtils.dip2px(5);
        int bottom_margin = 0;
        mlp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(getContext());
            Log.e("tag", "his===>" + historyKeyWords.get(i));
            tv.setText(historyKeyWords.get(i));
            tv.setPadding(padding, padding, padding, padding);
            tv.setSingleLine(true);
            // Each chip is a single line of at most 6 ems, so long keywords end with an ellipsis.
            tv.setMaxEms(6);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Chip colours are chosen when the chips are built, so a theme change shows on chips
            // only after the history is rebuilt.
            if (BaseApplication.isNightMode) {
                tv.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_sharp_gray));
            } else {
                tv.setTextColor(getResources().getColor(R.color.font_login_black));
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_keywords_sharp));
            }
            // A tap reads the chip's text and searches it.
            tv.setOnClickListener(new OnHistoryWordClickListener());
            layout_history.addView(tv, mlp);
        }
    }

    /**
     * 搜索指定关键词
     */
    public void setToSearch(String keyWords) {
        // Public entry point for searching a given word. setText fires the TextWatcher, which
        // resets the button to "搜索" and shows the catalog state. doSearch then runs second, so the
        // screen ends in ONSEARCHING with the button set to "取消". doSearch also re-reads the
        // trimmed text from the field.
        this.keyWords = keyWords;
        edit_search.setText(this.keyWords);
        refreshSearchParams(this.keyWords, "", "", "");
        doSearch(false);
    }

    /**
     * 设置事件
     */
    private void setAction() {
        //搜索
        btn_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportHelper.report("searchPageSearchBtn", null);
                // The label is the mode. The TextWatcher sets "搜索" after any edit, and doSearch
                // sets "取消". On "取消", emptying the field makes the TextWatcher restore the idle
                // screen and clear needDisposeSearchResult, so a pending response is ignored.
                String res = btn_search.getText().toString().trim();
                if ("搜索".equals(res)) {
                    refreshSearchParams(keyWords, "", "", "");
                    doSearch(false);
                } else {
                    edit_search.setText("");
                    refreshView(TOBEFORSEARCH);
                    needDisposeSearchResult = false;
                }

            }
        });
        // Only empties the field; the TextWatcher then switches to the idle screen.
        btn_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_search.setText("");
            }
        });
        //清空历史
        clear_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the list and stores the empty list (saveHistoryWorld writes only for
                // TYPE_SEARCH). HISTORY then hides the section because the list has no items.
                ReportHelper.report("searchHistoryClearBtn", null);
                historyKeyWords.clear();
                saveHistoryWorld();
                refreshView(HISTORY);
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and an Enter key event start a search. Returning false
                // lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER)) {
                    refreshSearchParams(keyWords, "", "", "");
                    doSearch(false);
                }
                return false;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the cursor at the end and resets the button to search mode. Empty text returns
            // to the idle screen and stops pending results from applying. Any other text shows the
            // catalog list filtered by that text.
            public void afterTextChanged(Editable s) {
                edit_search.setSelection(s.length());
                btn_search.setText("搜索");
                if (TextUtils.isEmpty(s.toString())) {
                    refreshView(TOBEFORSEARCH);
                    needDisposeSearchResult = false;
                } else {
                    refreshView(ONSEARCHCATALOG);
                    if (searchCatalogAdapter != null) {
                        searchCatalogAdapter.getFilter().filter(s.toString());
                    }
                }
            }
        });
    }

    /**
     * 获取搜索关键字
     */
    private void getSearchKeyWords() {
        // Trimmed, so text made only of spaces counts as empty.
        keyWords = edit_search.getText().toString().trim();
    }

    /**
     * 检测搜索关键字
     */
    private boolean checkSearchKeyWords() {
        // Overwrites keyWords from the field on every call, so the keyWords argument that callers
        // pass to refreshSearchParams is replaced here. Empty input shows a toast and returns
        // false, and doSearch then sends nothing.
        getSearchKeyWords();
        boolean result = false;
        if (TextUtils.isEmpty(keyWords)) {
            MToast.showToast(getContext(), "请输入关键词", Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 搜索
     */
    public void doSearch(final boolean isLoadMore) {
        // Marks the screen as no longer in catalog mode, so a hot words response arriving later
        // may switch the view.
        isSearchCatalog = false;
        if (checkSearchKeyWords()) {
            if (!isLoadMore) {
                if (type == TYPE_SEARCH) {
                    // Moves a repeat to the front. For example, history [a, b, c] and a search for
                    // "b" gives [b, a, c], which is saved at once.
                    if (historyKeyWords.contains(keyWords)) {
                        historyKeyWords.remove(keyWords);
                    }
                    historyKeyWords.add(0, keyWords);
                    saveHistoryWorld();
                }
                // A first page sets cancel mode and shows the progress panel. Load-more does
                // neither.
                btn_search.setText("取消");
                refreshView(ONSEARCHING);
            }
            Log.e("tag", keyWords + "====>" + StringUtil.encode(keyWords));
            isSearch = true;
            // The callback receives isLoadMore, so it knows whether to append the page or rebuild
            // the list.
            new SearchRequest().search(getContext(), keyWords, stkey,
                    lastcol, splitwordsarr, "", new SearchHttpResponseDispose
                    (getContext(), isLoadMore, null));
            needDisposeSearchResult = true;
            // 将键盘隐藏
            hidenKeyBoard();
        }
    }

    /**
     * 保存历史搜索词
     */
    final void saveHistoryWorld() {
        // Only TYPE_SEARCH persists history. For other types the list exists only in memory.
        if (type == TYPE_SEARCH) {
            DataStore.saveObject(getContext(), "data", "searchKeys", historyKeyWords);
        }
    }

    private void applyScrollListener() {
    }

    /**
     * Returns null until the first successful search has built a result list.
     */
    public SearchResultAdapter getSearchAdapter() {
        return searchAdapter;
    }

    /**
     * Replaces the adapter that load-more callbacks append to; the list view keeps whatever
     * adapter it already has.
     */
    public void setSearchAdapter(SearchResultAdapter searchAdapter) {
        this.searchAdapter = searchAdapter;
    }

    /**
     * Non-null once initView has run.
     */
    public HotSubscribeAdapter getHotSubscribeAdapter() {
        return hotSubscribeAdapter;
    }

    public void setHotSubscribeAdapter(HotSubscribeAdapter hotSubscribeAdapter) {
        this.hotSubscribeAdapter = hotSubscribeAdapter;
    }

    /**
     * May be a list reloaded from hotSubscribeAdapter in refreshNewsList rather than the one
     * passed to init.
     */
    public ArrayList<TitleInfo> getUserChannelList() {
        return userChannelList;
    }

    public void setUserChannelList(ArrayList<TitleInfo> userChannelList) {
        this.userChannelList = userChannelList;
    }

    /**
     * Like getUserChannelList, it may return the list reloaded from the hot subscription adapter.
     */
    public ArrayList<TitleInfo> getOtherChannelList() {
        return otherChannelList;
    }

    public void setOtherChannelList(ArrayList<TitleInfo> otherChannelList) {
        this.otherChannelList = otherChannelList;
    }

    class OnKeyWordsClickListener implements com.oa.eastfirst.view.OnClickListener {

        @Override
        public void onClick(View v, Object result) {
            // The query is whatever object the adapter passes, turned into text with toString.
            String keyword = result.toString();
            edit_search.setText(keyword);
            refreshSearchParams(keyword, "", "", "");
            doSearch(false);
        }
    }

    /**
     * Marks an item as subscribed when userChannelList contains it, by that class's equals. It
     * never resets the flag to unsubscribed.
     */
    public void setIsSub(SubscribtCatalogInfo subscribtCatalogInfo) {
        if (userChannelList.contains(subscribtCatalogInfo)) {
            subscribtCatalogInfo.setSubscribt(1);
        }
    }

    class GetCataGoryHttpResponseDispose extends com.oa.eastfirst.account.request2.DialogCallback {

        public GetCataGoryHttpResponseDispose(Context context, Dialog dialog) {
            super(context, dialog);
        }

        /**
         * @return 是否继承父类处理
         */
        @Override
        public boolean OnSucess(Object result) {
            // Creates the catalog adapter that afterTextChanged filters. Typing done before this
            // point is not filtered until the next edit.
            subData = (List<SubscribtCatalogInfo>) result;
            searchCatalogAdapter = new SearchCatalogAdapter(context, subData, userChannelList, otherChannelList);
            searchCatalogAdapter.setOnItemClickListener(new OnCatalogItemClickListener());
            listview_catalog.setAdapter(searchCatalogAdapter);
            Log.e("tag", "===========>" + subData.size());
            return super.OnSucess();
        }
    }

    class OnCatalogItemClickListener implements com.oa.eastfirst.view.OnClickListener {

        @Override
        public void onClick(View v, Object result) {
            // Opens SubScribtActivity with request code 100 and the item's details and both
            // channel lists as extras. The cast requires the host to be a FragmentActivity.
            SubscribtCatalogInfo subscribtCatalogInfo = (SubscribtCatalogInfo) result;
            setIsSub(subscribtCatalogInfo);
            Intent intent = new Intent();
            intent.putExtra("key", subscribtCatalogInfo.getTitle());
            intent.putExtra("issub", subscribtCatalogInfo.getIsSubscribt());
            intent.putExtra("img", subscribtCatalogInfo.getImg());
            intent.putExtra("from", from);
            intent.putExtra("isSearch", subscribtCatalogInfo.getIsSearch());
            intent.putExtra("maintype", subscribtCatalogInfo.getMaintype());
            intent.setClass(getContext(), SubScribtActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userChannelList", userChannelList);
            bundle.putSerializable("otherChannelList", otherChannelList);
            intent.putExtras(bundle);
            ((FragmentActivity) getContext()).startActivityForResult(intent, 100);
        }
    }

    class HotKeyWordsHttpResponseDispose extends com.oa.eastfirst.account.request2.DialogCallback {

        public HotKeyWordsHttpResponseDispose(Context context, Dialog dialog) {
            super(context, dialog);
        }

        /**
         * @return 是否继承父类处理
         */
        @Override
        public boolean OnSucess(Object result) {
            // Rebuilds the list in place. For TYPE_SEARCH a header string goes in first, so index
            // 0 is never a real keyword. The view switches to HOTKEYWORDS only when not in catalog
            // mode.
            List<String> hotWords = (List<String>) result;
            hotWordsList.clear();
            if (type == TYPE_SEARCH) {
                hotWordsList.add("热门搜索");
            }
            hotWordsList.addAll(hotWords);
            if (!isSearchCatalog) {
                refreshView(HOTKEYWORDS);
            }
            return super.OnSucess(result);
        }

        @Override
        public boolean onError(int errcode) {
            return super.onError(errcode);
        }

        @Override
        public boolean onNotWorkError() {
            // Only TYPE_SUBSCRIBE shows the error panel when the network fails. For other types
            // the failure leaves the screen as it is, and the hot section is empty.
            if (type == TYPE_SUBSCRIBE) {
                refreshView(ONSEARCHERROR);
            }
            return super.onNotWorkError();
        }

    }

    class OnHistoryWordClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            String keyword = ((TextView) v).getText().toString().trim();
            edit_search.setText(keyword);
            refreshSearchParams(keyword, "", "", "");
            doSearch(false);
        }
    }

    class OnListViewScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hidenKeyBoard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    class SearchHttpResponseDispose extends com.oa.eastfirst.account.request2.DialogCallback {
        /**
         * Fixed for each request, so each response is handled the way its own request was sent.
         */
        boolean isLoadMore;

        public SearchHttpResponseDispose(Context context, boolean isLoadMore, Dialog dialog) {
            super(context, dialog);
            this.isLoadMore = isLoadMore;
        }

        @Override
        public boolean OnSucess(Object result) {
            // A response that arrives after the search was cancelled or the field emptied returns
            // true and changes nothing.
            isSearch = false;
            boolean res = true;
            if (needDisposeSearchResult) {
                searchInfo = (NewsSearchInfo) result;
                if (isLoadMore) {
                    List<NewsSearchInfo.NewsData> data = searchInfo.getNewsList();
                    // Load-more appends to the existing adapter instead of rebuilding it, and does
                    // not call the parent handler. Its paging tokens are kept for the next loadMore.
                    getSearchAdapter().appendNews(data);
                    refreshSearchParams(keyWords, searchInfo.getStkey(), searchInfo.getLastcol(),
                            searchInfo.getSplitwordsarr());
                } else {
                    boolean canSub = true;
                    if (type == TYPE_SEARCH) {
                        List<NewsSearchInfo.NewsData> datas = searchInfo.getNewsList();
                        // Decides whether a subscribe row is shown, and only for TYPE_SEARCH. It
                        // needs at least 20 items, a first item less than 3 days old (259,200,000
                        // ms by its ts value in milliseconds) and not formatted as "三天前", and a
                        // keyword that matches no subscribed channel name. For example, 25 items
                        // with the newest one day old and no matching channel keeps canSub true.
                        NewsSearchInfo.NewsData firstNews = datas.get(0);
                        String timeStr = firstNews.getTs();
                        String timeStrCN = AppUtils.formatPublishTime(Long.parseLong(firstNews.getTs()));
                        Log.e("tag", "size==>" + (datas.size() - 1));
                        Log.e("tag", "res==>" + timeStrCN);
                        if (datas.size() < 20 || "三天前".equals(timeStrCN)) {
                            Log.e("tag", "canSub0==>" + canSub);
                            canSub = false;
                        }
                        long time = Long.parseLong(timeStr);
                        if ((System.currentTimeMillis() - time) > 3 * 24 * 60 * 60 * 1000) {
                            canSub = false;
                        }
                        Log.e("tag", "canSub==>" + canSub);

                        for (int i = 0; i < userChannelList.size(); i++) {
                            if (userChannelList.get(i).getName().equals(keyWords)) {
                                Log.e("tag", "canSub3==>" + false);
                                canSub = false;
                                break;
                            }
                        }
                        Log.e("tag", "canSub2==>" + canSub);
                    }
                    if (canSub) {
                        // A row built from only the keyword is inserted at index 0, ahead of the
                        // news items, and before the adapter is built from searchInfo.
                        searchInfo.getNewsList().add(0, new NewsSearchInfo.NewsData("", keyWords, "", "", "", null, null));
                    }
                    // The new tokens are saved before the result list is built, so the first
                    // loadMore requests the page that follows.
                    refreshSearchParams(keyWords, searchInfo.getStkey(), searchInfo.getLastcol(),
                            searchInfo.getSplitwordsarr());
                    refreshView(TOAFTERSEARCH);
                    res = super.OnSucess(result);
                }
            }
            return res;
        }

        @Override
        public boolean onError(int errcode) {
            // Clears isSearch whether or not the result is used.
            isSearch = false;
            boolean res = true;
            if (needDisposeSearchResult) {
                // A failed page is passed to the adapter as null, so the list stays as it is and
                // the adapter can end its load-more state.
                if (isLoadMore) {
                    getSearchAdapter().appendNews(null);
                } else {
                    // Error code 6 shows the empty-result panel without calling the parent
                    // handler. Any other code shows the error panel and calls the parent.
                    if (errcode == 6) {
                        refreshView(ONSEARCHNULL);
                    } else {
                        refreshView(ONSEARCHERROR);
                        res = super.onError(errcode);
                    }
                }
            }
            return res;
        }

        @Override
        public boolean onNotWorkError() {
            // Works like onError, except that a network failure on a first page always shows the
            // error panel.
            isSearch = false;
            boolean res = true;
            if (needDisposeSearchResult) {
                if (isLoadMore) {
                    getSearchAdapter().appendNews(null);
                } else {
                    refreshView(ONSEARCHERROR);
                    res = super.onNotWorkError();
                }
            }
            return res;
        }
    }

}
