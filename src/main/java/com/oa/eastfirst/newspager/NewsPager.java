/*
 * Builds the home news screen: a tab strip, a ViewPager holding one news fragment per user
 * channel, and a channel-management panel where channels move between a user list and an "other"
 * list. initData inflates the layout once, binds views and listeners, and calls loadChannels.
 * loadChannels parses the channel string cached in preferences, and setupChannels merges it with
 * the lists kept by ChannelManager. refreshFragments then builds the pages. The static
 * PageHolder.page and PageHolder.type carry the current page across rebuilds and are adjusted when
 * channels are removed. Panel edits are written back through saveChannelsToCache, and
 * finishEditing uploads the user order when it differs from the "type_list" preference.
 */
package com.oa.eastfirst.newspager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.adapter.ChannelAdapter;
import com.oa.eastfirst.adapter.NewsFragmentPagerAdapter;
import com.oa.eastfirst.adapter.OtherChannelAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.GeneralNewsFragment;
import com.oa.eastfirst.fragemnt.NewsFragment;
import com.oa.eastfirst.fragemnt.SubscribeNewsFragment;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.sign.ChannelStore;
import com.oa.eastfirst.sign.SignPanel;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.ui.widget.DragGrid;
import com.oa.eastfirst.ui.widget.OtherGridView;
import com.oa.eastfirst.ui.widget.WProgressDialogWithNoBg;
import com.oa.eastfirst.ui.widget.viewpagerindicator.TabPageIndicator;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.TitleParser;
import com.oa.eastfirst.util.helper.ChannelSyncUploader;
import com.oa.eastfirst.util.helper.SubscribeManager;
import com.oa.eastfirst.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页面内容处理类
 */
public class NewsPager extends BasePager implements AdapterView.OnItemClickListener {
    /**
     * Keeps the activity in hostActivity as well as handing it to BasePager.
     */
    public NewsPager(Activity activity) {
        super(activity);
        hostActivity = activity;
    }

    /**
     * Set through setListener; NewsPagerListener declares no methods, so nothing is ever called on
     * it here.
     */
    private NewsPagerListener listener;

    private TextView tvEdit;// 编辑状态
    LinearLayout tabContainer;// 频道条布局
    public static int sCurrentIndex = 0;
    private DragGrid userGrid;// 用户栏目对应的GridView
    private OtherGridView otherGrid;// 其它栏目对应的GridView
    private ImageView arrowIcon;// 设置频道按钮
    private View titleBarView;// 设置频道标题栏
    private TextView tvManageText;
    private TextView tvCategoryText;
    private TextView tvSelectTips;
    private TextView tvSourceHint;
    private View addSubscribeView;// 添加订阅频道按钮
    private View tabBarLayout;
    private ImageView deleteIcon;
    private View editPanel;
    private View rootView;
    /**
     * Panel mode, read through getEditMode. 0 is browsing, where tapping a user channel opens it.
     * 1 is editing, where the tap removes the channel. setEditState pushes the value into
     * channelAdapter.
     */
    private int currentMode = 0;
    private View progressView;
    private int lastPage = 0;
    ViewPager viewPager;
    /** 解析得到的新闻频道 */
    ArrayList<TitleInfo> serverTitles = new ArrayList<TitleInfo>();
    /** 用户新闻频道 */
    ArrayList<TitleInfo> userTitles;
    /** 其它新闻频道 */
    ArrayList<TitleInfo> otherTitles;

    SignPanel channelPanel;
    WProgressDialogWithNoBg loadingDialog;
    private RelativeLayout contentLayout;
    RelativeLayout notifyLayout;
    BaseAdapter gridAdapter;
    View scrollView;
    boolean isLoaded;
    /** 频道添加或删除对应的频道管理 Adapter */
    private ChannelAdapter channelAdapter;
    private OtherChannelAdapter otherChannelAdapter;
    /**
     * Set in loadChannels. It is true when the "channel_sort" copy is empty or differs from the
     * string cached under AppUrls.columnsUrl.
     */
    private boolean sortChanged;
    /**
     * Channel string cached under AppUrls.columnsUrl. When it is empty, both scroll methods fetch
     * from the network instead of touching fragments.
     */
    private String subscribedChannels;
    private AccountManager accountManager;
    /**
     * Created lazily by whichever getter or sync step first needs it.
     */
    private ChannelManager channelDao;
    /**
     * One fragment per user channel, in the same order as userTitles, so PageHolder.page indexes
     * both lists.
     */
    ArrayList<NewsFragment> fragments = new ArrayList<NewsFragment>();
    private NewsFragmentPagerAdapter pagerAdapter;
    /**
     * Fragments keyed by channel name. refreshFragments reuses them so a reorder does not recreate
     * pages.
     */
    private Map<String, NewsFragment> fragmentCache = new HashMap<String, NewsFragment>();
    /**
     * Scratch buffer shared by isChannelOrderChanged and saveSubscribeChannels. Each of them
     * empties it before writing.
     */
    private StringBuffer channelBuffer = new StringBuffer();
    private Set<String> fragmentKeys;
    private List<String> keyList;

    /**
     * Built with this pager; getHandler exposes it to other classes.
     */
    Handler handler = new HomeHandler(this);
    View pageView = null;
    TabPageIndicator tabIndicator;
    LinearLayout noNetworkLayout;
    Integer selectedIndex;
    /** 频道管理栏编辑（删除）状态 */
    private boolean isEditing = false;
    /**
     * Entries of serverTitles whose selected flag is 1. collectSelectedTitles appends to it
     * without clearing, so a second call would add them again.
     */
    private ArrayList<TitleInfo> selectedTitles = new ArrayList<TitleInfo>();

    public ArrayList<NewsFragment> getFragments() {
        return fragments;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Registered on tabIndicator in refreshFragments.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    boolean isReady = false;
    Activity hostActivity;

    @Override
    public void initData() {
        // Fetched on every call. The view setup below runs only on the first call, because
        // pageView is null only until it is inflated.
        accountManager = AccountManager.getInstance(mActivity);

        if (pageView == null) {
            pageView = AppUtils.inflate(R.layout.pager_news);

            fl_content.addView(pageView);
            bindViews(pageView);
            bindListeners();
            loadChannels();
        }
        // Runs on every call, so a day/night switch takes effect when the pager is shown again.
        applyTheme();
    }

    @SuppressLint("CutPasteId")
    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        progressView = view.findViewById(R.id.progress);
        // The panel lives in MainActivity's root view, not in the inflated page, so mActivity must
        // be a MainActivity or this cast fails. Most of the panel widgets below are looked up
        // inside it.
        editPanel = ((MainActivity) mActivity).getRootView().findViewById(R.id.addordel_tab);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
        tvSelectTips = (TextView) editPanel.findViewById(R.id.tv_select_tips);
        tvCategoryText = (TextView) editPanel.findViewById(R.id.more_category_text);
        titleBarView = editPanel.findViewById(R.id.rl_title);
        tvSourceHint = (TextView) editPanel.findViewById(R.id.long_touch_delorsort);
        tabContainer = (LinearLayout) view.findViewById(R.id.ll_tab);
        tabBarLayout = view.findViewById(R.id.rl_tab);
        deleteIcon = (ImageView) editPanel.findViewById(R.id.iv_delete);
        // The indicator is created in code and placed in tabContainer with wrap-content width and
        // match-parent height.
        tabIndicator = new TabPageIndicator(mActivity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainer.addView(tabIndicator, lp);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_not_network);
        rootView = view.findViewById(R.id.rl_root);
        notifyLayout = (RelativeLayout) view.findViewById(R.id.notify_view);
        tvEdit = (TextView) editPanel.findViewById(R.id.tv_edit);
        userGrid = (DragGrid) editPanel.findViewById(R.id.userGridView);
        otherGrid = (OtherGridView) editPanel.findViewById(R.id.otherGridView);
        addSubscribeView = editPanel.findViewById(R.id.iv_add_subscribe);
        scrollView = editPanel.findViewById(R.id.sv);
        tvManageText = (TextView) editPanel.findViewById(R.id.tv_manage);

        // Starting state: news content shown, no-network hint hidden, panel title bar hidden until
        // the panel opens.
        contentLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);

        titleBarView.setVisibility(View.INVISIBLE);

        channelPanel = new SignPanel(mActivity, ((MainActivity) mActivity).getRootView(), view);
    }

    public SignPanel getChannelPanel() {
        return channelPanel;
    }

    /**
     * Requires bindViews to have run, because every widget here is used without a null check. Only
     * tabIndicator and channelPanel are guarded.
     */
    public void applyTheme() {
        // isNightMode selects the night resources.
        if (BaseApplication.isNightMode) {
            tabBarLayout.setBackgroundResource(R.color.main_red_night);
            titleBarView.setBackgroundResource(R.color.main_red_night);
            tvSelectTips.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            tvCategoryText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            tvSourceHint.setTextColor(AppUtils.getColor(R.color.news_source_night));
            editPanel.setBackgroundResource(R.color.bg_news_night);
            arrowIcon.setImageResource(R.drawable.addordel_tab_drag_down_night);
            deleteIcon.setImageResource(R.drawable.addordel_tab_drag_up_night);
            tvManageText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            tvEdit.setTextColor(AppUtils.getColor(R.color.blue_night));
            rootView.setBackgroundResource(R.color.bg_news_night);
        } else {
            tabBarLayout.setBackgroundResource(R.color.main_red_day);
            titleBarView.setBackgroundResource(R.color.main_red_day);
            tvSelectTips.setTextColor(AppUtils.getColor(R.color.news_source));
            tvCategoryText.setTextColor(AppUtils.getColor(R.color.news_source));
            tvSourceHint.setTextColor(AppUtils.getColor(R.color.news_source));
            editPanel.setBackgroundResource(R.color.bg_news);
            arrowIcon.setImageResource(R.drawable.addordel_tab_drag_down);
            deleteIcon.setImageResource(R.drawable.addordel_tab_drag_up);
            tvManageText.setTextColor(AppUtils.getColor(R.color.title_text_color));
            tvEdit.setTextColor(AppUtils.getColor(R.color.main_red_day));
            rootView.setBackgroundResource(R.color.bg_news_day);
        }
        if (tabIndicator != null) {
            tabIndicator.updateNightView();
        }
        if (channelPanel != null) {
            channelPanel.applyThemeColors();
        }
    }

    /**
     * Each click handler receives this pager so it can call back into it.
     */
    private void bindListeners() {
        arrowIcon.setOnClickListener(new OpenChannelManager(this));
        tvEdit.setOnClickListener(new RefreshClickListener(this));
        addSubscribeView.setOnClickListener(new OpenSearchListener(this));
    }

    /**
     * 切换频道编辑状态
     */
    public void setEditState(boolean editing) {
        // Leaving only happens from mode 1 with editing false. From mode 0 the panel enters mode 1
        // whatever editing is. Mode 1 with editing true changes nothing.
        if (getEditMode() == 1 && !editing) {
            setEditMode(0);
            tvEdit.setText("");
            tvEdit.setBackgroundResource(R.drawable.addorde_tabl_edit);
        } else if (getEditMode() == 0) {
            tvEdit.setText(AppUtils.getString(R.string.compelete));
            tvEdit.setBackgroundResource(R.drawable.bg_transparent);
            setEditMode(1);
        }
        // The mode is pushed and the grid redrawn even when no branch above changed it, for
        // example mode 1 with editing true.
        if (channelAdapter != null) {
            channelAdapter.setMode(getEditMode());
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新页面定位
     */
    private void updatePageIndex(int i) {
        // Called before the user channel at i is removed, so the index keeps up with the shift.
        // Example: page 3, i = 1 gives page 2. If i is the current page and also the last channel,
        // the page moves back one: 5 channels, page 4, i = 4 gives page 3. If i is the current
        // page elsewhere, the index stays and lands on the channel that slides into place. The
        // type is read at the new index from the list as it stands when this runs.
        int num = PageHolder.page;
        if (i < num || (i == num && i == userTitles.size() - 1)) {
            --num;
        }
        PageHolder.page = num;
        PageHolder.type = userTitles.get(PageHolder.page).getType();
    }

    /**
     * 退出频道编辑状态。
     * 刷新界面。保存顶部标签排列。
     */
    public void finishEditing() {
        // The upload runs only when the joined names differ from the "type_list" preference. After
        // that, both edit flags and the edit button are reset.
        if (isChannelOrderChanged()) {
            ChannelSyncUploader.uploadTitles(userTitles);
        }

        setEditing(false);
        setEditMode(0);
        tvEdit.setText("");
        tvEdit.setBackgroundResource(R.drawable.addorde_tabl_edit);

        viewPager.setVisibility(View.VISIBLE);
        if (BaseApplication.isNightMode) {
            tabBarLayout.setBackgroundResource(R.color.main_red_night);
        } else {
            tabBarLayout.setBackgroundResource(R.color.main_red_day);
        }

        titleBarView.setVisibility(View.INVISIBLE);
        // Slides the panel up by its own height over 400 ms. setFillAfter keeps it at the end
        // position instead of snapping back.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(400L);
        animation.setFillAfter(true);
        editPanel.startAnimation(animation);
        animation.setAnimationListener(new EditAnimationListener(this));
        // The tab strip fades back in while the panel slides away.
        Animation tabIn = AnimationUtils.loadAnimation(mActivity, R.anim.ll_tab_anim_alpha_visible);
        tabContainer.startAnimation(tabIn);
        tabContainer.setVisibility(View.VISIBLE);

        // Persists both lists, so the order and removals made in the panel survive a restart.
        saveChannelsToCache();
    }

    /**
     * 判断频道顺序是否有变
     */
    private boolean isChannelOrderChanged() {
        // An empty or missing "type_list" preference counts as a change.
        boolean changed = false;
        String chanlSort = PrefUtils.getString(AppUtils.getContext(), "type_list", null);
        Log.e("tag", "chanlSort===>" + chanlSort);
        if (TextUtils.isEmpty(chanlSort)) {
            changed = true;
        } else {
            if (channelBuffer != null) {
                channelBuffer.delete(0, channelBuffer.length());
                // Names are joined with no separator. Example: A, B gives "AB", and after a
                // reorder to B, A the text "BA" differs, so the method returns true. Only the
                // joined text is compared, not the list of names.
                for (int i = 0; i < userTitles.size(); i++) {
                    channelBuffer.append(userTitles.get(i).getName());
                }
            }
            Log.e("tag", "sb===>" + channelBuffer.toString());
            if (!chanlSort.equals(channelBuffer.toString())) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 处理频道排序或删除变更后的事务
     *
     * @param currentPage 当前页码
     */
    public void applyChannelChanges(int currentPage) {
        // When the order changed, a loading dialog is shown. It is created once, reused, and
        // dismissed by DismissDialogRunnable after 3 s. TabRefreshRunnable is always posted after
        // 50 ms with the changed flag. new Handler() binds to the calling thread's Looper, so this
        // must run on a thread that has one, such as the main thread.
        boolean changed = isChannelOrderChanged();

        if (changed) {
            if (loadingDialog == null) {
                loadingDialog = WProgressDialogWithNoBg.createDialog(mActivity);
            }
            loadingDialog.show();
            new Handler().postDelayed(new DismissDialogRunnable(this), 3000L);
        }

        new Handler().postDelayed(new TabRefreshRunnable(this, changed), 50);
    }

    private void loadChannels() {
        // On a first launch "channel_sort" is empty, so sortChanged becomes true and the current
        // string is copied into it. A later launch with the same string sees no change.
        String chanelSort = PrefUtils.getString(AppUtils.getContext(), "channel_sort", null);
        subscribedChannels = PrefUtils.getString(mActivity, AppUrls.columnsUrl, null);
        if (TextUtils.isEmpty(chanelSort)) {
            sortChanged = true;
        } else if (chanelSort.equals(subscribedChannels)) {
            sortChanged = false;
        } else {
            sortChanged = true;
        }
        if (sortChanged) {
            PrefUtils.putString(AppUtils.getContext(), "channel_sort", subscribedChannels);
        }
        // Parsing and collecting must come before setupChannels, which reads serverTitles.
        // refreshFragments must come after it, because it builds pages from userTitles.
        if (!TextUtils.isEmpty(subscribedChannels)) {
            serverTitles = TitleParser.parse(subscribedChannels);
            collectSelectedTitles();
            setupChannels(sortChanged);
            refreshFragments();
        } else {
            // With no cached channels there is nothing to show. The hint is posted, and tapping
            // the no-network layout is handled by HomeClickListener.
            showNetworkHint();
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setOnClickListener(new HomeClickListener(this));
        }
    }

    /**
     * 初始化用户与其它频道。
     */
    public void setupChannels(boolean newSort) {
        // Must run before the getters, because they return their cached list once loaded and read
        // storage only while null.
        syncChannelUpdates();
        getUserTitles();
        getOtherTitles();
        // An empty stored user list means first use, so the server titles are split by their
        // selected flag. Otherwise new server titles are merged in only when the channel string
        // changed.
        if (userTitles == null || userTitles.size() == 0) {
            initChannelLists();
        } else {
            if (newSort) {
                addNewSelectedTitles();
            }
        }
        filterSearchChannels();
        AppUtils.cacheUserTitles(userTitles);

        // The static fields point at the same list objects, so later in-place edits of userTitles
        // and otherTitles are seen through them.
        ChannelManager.userChannels = userTitles;
        ChannelManager.otherChannels = otherTitles;
        // Any exception while saving is swallowed, so channel setup still completes.
        try {
            saveChannelsToCache();
        } catch (Exception e) {
        }
    }

    /**
     * 将用户订阅列表中的频道过滤出来，并移到用户频道表中。
     */
    private void filterSearchChannels() {
        // For a user entry with search == 1 whose name occurs in subscribedChannels (a substring
        // test), an "other" entry of the same name takes its place at the same position and leaves
        // otherTitles. The user list therefore keeps its order but holds the object from the other
        // list.
        for (int i = 0; i < userTitles.size(); i++) {
            if (userTitles.get(i).getSearch() == 1 && subscribedChannels.contains(userTitles.get(i).getName())) {
                int index = AppUtils.indexOfName(otherTitles, userTitles.get(i).getName());
                if (index >= 0) {
                    userTitles.remove(userTitles.get(i));
                    userTitles.add(i, otherTitles.get(index));
                    otherTitles.remove(otherTitles.get(index));
                }
            }
        }
    }

    /**
     * 同步频道数据表的更新。
     */
    private void syncChannelUpdates() {
        // Runs only while the "updatedata" flag is true, and the flag defaults to true.
        // ChannelManager is cleared and refilled from ChannelStore, ChannelStore is cleared, and
        // the flag is set to false so this happens once.
        if (PrefUtils.getBoolean(AppUtils.getContext(), "updatedata", true)) {
            ChannelStore cs = ChannelStore.getInstance(BaseApplication.getChannelDbHelper());
            List<TitleInfo> mUserChannels = cs.getUserChannels();
            List<TitleInfo> mOtherChannels = cs.getOtherChannels();
            if (channelDao == null) {
                channelDao = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
            }
            channelDao.clear();
            // A null list from ChannelStore is skipped instead of being saved.
            if (mUserChannels != null) {
                channelDao.saveUserChannels(mUserChannels);
            }
            if (mOtherChannels != null) {
                channelDao.saveOtherChannels(mOtherChannels);
            }
            cs.clear();
            PrefUtils.putBoolean(AppUtils.getContext(), "updatedata", false);
        }
    }

    /**
     * 获取用户所订阅的频道
     */
    public ArrayList<TitleInfo> getUserTitles() {
        // Returns the same list object after the first load, so callers edit the pager's own list.
        if (userTitles != null) {
            Log.e("tag", "has========>");
            return userTitles;
        }
        if (channelDao == null) {
            channelDao = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        }
        // The cast fails unless ChannelManager returns an ArrayList.
        userTitles = (ArrayList<TitleInfo>) channelDao.getUserChannels();
        return userTitles;
    }

    public ArrayList<TitleInfo> getOtherTitles() {
        if (otherTitles != null) {
            return otherTitles;
        }
        if (channelDao == null) {
            channelDao = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        }
        otherTitles = (ArrayList<TitleInfo>) channelDao.getOtherChannels();
        return otherTitles;
    }

    /**
     * Only names absent from both lists are added: selected 1 goes to the end of the user list,
     * selected 0 to the end of the other list. Example: a new server channel C with selected 1 is
     * appended to the user list. A name the user already moved to the other list stays there. Any
     * other selected value is ignored.
     */
    private void addNewSelectedTitles() {
        for (int i = 0; i < serverTitles.size(); i++) {
            int userPos = AppUtils.positionOfName(serverTitles.get(i).getName(), userTitles);
            int otherPos = AppUtils.positionOfName(serverTitles.get(i).getName(), otherTitles);
            Log.e("newspager", serverTitles.get(i).getName() + "=" + userPos + "::" + otherPos);
            if (serverTitles.get(i).getSelected() == 1 && (userPos == -1) && (otherPos == -1)) {
                userTitles.add(serverTitles.get(i));
            } else if (serverTitles.get(i).getSelected() == 0 && userPos == -1 && otherPos == -1) {
                otherTitles.add(serverTitles.get(i));
            }
        }
    }

    /**
     * Replaces the contents in place rather than the reference, so ChannelManager.userChannels,
     * which shares the list, sees the change. The argument must be an ArrayList or the cast fails.
     */
    public void setUserTitles(List<TitleInfo> userTitles) {
        this.userTitles.clear();
        this.userTitles.addAll((ArrayList<TitleInfo>) userTitles);
    }

    /**
     * Same in-place replacement for the other list, which ChannelManager.otherChannels shares.
     */
    public void setOtherTitles(List<TitleInfo> newTitles) {
        this.otherTitles.clear();
        this.otherTitles.addAll((ArrayList<TitleInfo>) newTitles);
    }

    /**
     * First-use split: selected 1 goes to the user list, and every other value goes to the other
     * list.
     */
    private void initChannelLists() {
        for (int i = 0; i < serverTitles.size(); i++) {
            if (serverTitles.get(i).getSelected() == 1) {
                userTitles.add(serverTitles.get(i));
            } else {
                otherTitles.add(serverTitles.get(i));
            }
        }
    }

    /**
     * 保存解析所得频道中已选中的频道。
     */
    private void collectSelectedTitles() {
        // Runs once per loadChannels call, right after parsing.
        for (int i = 0; i < serverTitles.size(); i++) {
            if (serverTitles.get(i).getSelected() == 1) {
                selectedTitles.add(serverTitles.get(i));
            }
        }
    }

    /**
     * 检查网络后获取频道数据
     */
    final void loadNetworkData() {
        // With no connection, only the short tip is shown. Otherwise TitleFetcher runs on the
        // shared thread pool, off the calling thread.
        if (!NetworkUtil.isConnected(AppUtils.getContext())) {
            Log.e("newspager", "NetworkConnected === not");
            showNetworkHint();
            return;
        }
        ThreadPoolHolder.getInstance().execute(new TitleFetcher(this));
    }

    /**
     * 逐项初始化用于显示栏目内容的 Fragments
     */
    final void refreshFragments() {
        // Called before the guard, so the "subscribe_channel" preference tracks the user list even
        // when no pages are built.
        saveSubscribeChannels();
        if (fragments == null || userTitles == null || userTitles.size() == 0) {
            return;
        }
        int num = userTitles.size();
        // The list is emptied and the old adapter notified before rebuilding, so the pager never
        // holds a count larger than the list.
        fragments.clear();

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < num; i++) {
            Bundle args = new Bundle();
            args.putString("titleName", userTitles.get(i).getName());
            args.putString("titleURL", userTitles.get(i).getUrl());
            args.putString("titletype", userTitles.get(i).getType());
            args.putInt("index", i);
            // A cached fragment gets fresh arguments, including its new index, and re-reads them
            // through initArguments. A new one is a GeneralNewsFragment when search is 0,
            // otherwise a SubscribeNewsFragment.
            NewsFragment fragment = fragmentCache.get(userTitles.get(i).getName());
            if (fragment == null) {
                if (userTitles.get(i).getSearch() == 0) {
                    fragment = new GeneralNewsFragment();
                } else {
                    fragment = new SubscribeNewsFragment();
                }
                fragment.setArguments(args);
                fragment.setNewsPager(NewsPager.this);
                fragmentCache.put(userTitles.get(i).getName(), fragment);
            } else {
                fragment.setArguments(args);
                fragment.initArguments();
            }
            // A fragment already in the list is not appended again.
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
            // Keeps the current channel selected after a reorder. Example: if the channel of
            // PageHolder.type moved from index 2 to 5, PageHolder.page becomes 5.
            setPageForType(userTitles.get(i).getType(), i);
        }
        fragmentKeys = fragmentCache.keySet();
        // The keys are copied first because removing from the map while iterating its keySet would
        // throw ConcurrentModificationException.
        keyList = new ArrayList<String>();
        for (String key : fragmentKeys) {
            keyList.add(key);
        }
        for (String keyName : keyList) {
            // Drops cached fragments whose channel is no longer shown. The "头条" entry is always
            // kept.
            if(!hasFragmentFor(keyName, fragments) && !"头条".equals(keyName)){
                fragmentCache.remove(keyName);
            }
        }
        // A new adapter is built on each rebuild. The indicator is then bound to the pager at
        // PageHolder.page, and a custom scroller is installed.
        pagerAdapter = new NewsFragmentPagerAdapter(mActivity, ((FragmentActivity) mActivity).getSupportFragmentManager(), fragments, userTitles);

        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setUserChannelList(userTitles);
        tabIndicator.setViewPager(viewPager, PageHolder.page);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(PageHolder.page);
        ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
        scroller.initViewPagerScroll(viewPager);
    }

    /**
     * Compares with equals on type, so a null type throws.
     */
    public void setPageForType(String type, int idx) {
        if (type.equals(PageHolder.type)) {
            PageHolder.page = idx;
        }
    }

    /**
     * 缓存用户已订阅频道，以便用于频道管理。
     */
    private void saveSubscribeChannels() {
        // Example: names A and B are stored as "|A||B|". Wrapping each name in pipes lets
        // onUserChannelClick find and remove exactly "|name|". With no user channels, the
        // preference is left unchanged.
        if (channelBuffer == null) {
            channelBuffer = new StringBuffer();
        }
        if (userTitles == null || userTitles.size() == 0) {
            return;
        }
        channelBuffer.delete(0, channelBuffer.length());
        for (int i = 0; i < userTitles.size(); i++) {
            channelBuffer.append("|" + userTitles.get(i).getName() + "|");
        }
        PrefUtils.putString(AppUtils.getContext(), "subscribe_channel", channelBuffer.toString());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Uses endsWith, not equality: key "AB" matches a fragment named "B". An empty key or empty
     * fragment name never matches.
     */
    private boolean hasFragmentFor(String curTitle, ArrayList<NewsFragment> fragments) {
        boolean result = false;
        for (int i = 0; i < fragments.size(); i++) {
            if (!TextUtils.isEmpty(curTitle) && !TextUtils.isEmpty(fragments.get(i).getTitleName())) {
                if (curTitle.endsWith(fragments.get(i).getTitleName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 重新加载当前页内容
     */
    public void refreshCurrentPage() {
        // Skips the reload while the current fragment reports it is refreshing. PageHolder.page
        // must be within fragments, or get throws.
        if (!fragments.get(PageHolder.page).isRefreshing()) {
            scrollToCurrentPage(true);
        }
    }

    void scrollToPosition(int position) {
        notifyLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(subscribedChannels)) {
            loadNetworkData();
            return;
        }
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // Example: with 3 fragments, position 7 or -1 both become 2.
        if (position < 0 || position >= fragments.size()) {
            position = fragments.size() - 1;
        }
        NewsFragment fragment = fragments.get(position);
        // A fragment with an adapter is scrolled to the top, its list handler gets message 0, and
        // it loads again from 0. A fragment without one is shown for the first time through
        // baseShow.
        if (fragment.getAdapter() != null) {
            fragment.getListView().setSelection(0);
            fragment.getListView().getHandler().sendEmptyMessage(0);
            fragment.onLoadMore(0);
        } else {
            fragment.baseShow(null);
            if (fragment.getAdapter() != null) {
                fragment.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新当前页
     */
    void scrollToCurrentPage(boolean animation) {
        notifyLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(subscribedChannels)) {
            loadNetworkData();
            return;
        }
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // PageHolder.page is clamped at both ends, and its type re-read. Example: 4 fragments and
        // page 6 gives page 3, and the type comes from that channel.
        if (PageHolder.page >= fragments.size()) {
            PageHolder.page = fragments.size() - 1;
            PageHolder.type = userTitles.get(PageHolder.page).getType();
        }
        if (PageHolder.page < 0) {
            PageHolder.page = 0;
            PageHolder.type = userTitles.get(PageHolder.page).getType();
        }
        NewsFragment fragment = fragments.get(PageHolder.page);
        if (fragment.getAdapter() != null) {
            fragment.getListView().setSelection(0);
            fragment.getListView().getHandler().sendEmptyMessage(0);
            fragment.onLoadMore(0);
        } else {
            fragment.baseShow(null);
            if (fragment.getAdapter() != null) {
                fragment.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 延时 400ms 后显示提示
     */
    public void showNetworkHint() {
        // The tip is posted on a Handler bound to the calling thread's Looper, after 400 ms.
        new Handler().postDelayed(new ShowTipShort(NewsPager.this), 400L);
    }

    /**
     * 延时 200ms 后显示提示
     */
    public void showLongTipDelayed() {
        // Same as showNetworkHint, but posts ShowTipLong after 200 ms.
        new Handler().postDelayed(new ShowTipLong(NewsPager.this), 200L);
    }

    /**
     * Declares no methods; only stored by setListener.
     */
    public interface NewsPagerListener {

    }

    /**
     * Returns mActivity from BasePager, not the hostActivity field.
     */
    public Activity getHostActivity() {
        return mActivity;
    }

    public void setListener(NewsPagerListener listener) {
        this.listener = listener;
    }

    /**
     * 对 GridView项目 点击事件监听的回调方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In mode 1 a tap on the user grid removes the channel. In mode 0 it opens that channel
        // and closes the panel. A tap on the other grid moves the channel to the user grid.
        switch (parent.getId()) {
            case R.id.userGridView:
                if (getEditMode() == 1) {
                    onUserChannelClick((ViewGroup) parent, view, position);
                } else {
                    // Converts the adapter position of the current page into a child index among
                    // visible cells. Example: page 5 with first visible 2 gives child 3.
                    // getChildAt returns null when the cell is scrolled off, hence the check.
                    int prevIndex = PageHolder.page - userGrid.getFirstVisiblePosition();
                    ViewGroup prevGroup = (ViewGroup) userGrid.getChildAt(prevIndex);
                    if (prevGroup != null) {
                        TextView prevText = (TextView) prevGroup.findViewById(R.id.text_item);
                        prevText.setSelected(false);
                    }

                    final View textItem = view.findViewById(R.id.text_item);
                    final View rlTextItem = view.findViewById(R.id.rl_text_item);
                    view.findViewById(R.id.iv_dot);
                    textItem.setSelected(true);
                    rlTextItem.setSelected(true);

                    // The page and type are set before finishEditing so the next rebuild selects
                    // this channel.
                    PageHolder.page = position;
                    PageHolder.type = userTitles.get(PageHolder.page).getType();
                    finishEditing();
                }
                break;
            case R.id.otherGridView:
                onOtherChannelClick(parent, view, position);
                break;
        }
    }

    /**
     * 其它频道 GridView 项目点击处理。
     * 点击后将选择的项目添加到用户频道 GridView 中。
     * 并且把该项目订阅事件传输至 SubscribeManager 中。
     */
    private void onOtherChannelClick(AdapterView<?> parent, View view, int position) {
        // The tapped item is appended to the user grid and removed from the other grid. Its type
        // is then passed to SubscribeManager.
        TitleInfo item = ((OtherChannelAdapter) parent.getAdapter()).getTitle(position);
        channelAdapter.setVisible(false);
        channelAdapter.addItem(item);
        channelAdapter.setVisible(true);
        channelAdapter.notifyDataSetChanged();
        otherChannelAdapter.markRemove(position);
        otherChannelAdapter.remove();

        SubscribeManager.getInstance().subscribe(mActivity, item.getType());
    }

    /**
     * 编辑状态下点击用户频道，将其移除（前两项除外）。
     */
    private void onUserChannelClick(ViewGroup parent, View view, int position) {

        // Index 0 and 1 can never be removed, but updatePageIndex runs for every tapped position.
        updatePageIndex(position);// 更新页面索引

        if (position != 0 && position != 1) {
            TitleInfo item = userTitles.get(position);
            // A non-search channel returns to the front of the other grid with selected set to 0.
            // A search channel is not re-added anywhere; only its subscription bookkeeping
            // changes.
            if (item.getSearch() == 0) {
                item.setSelected(0);
                otherChannelAdapter.addItem(0, item);
                otherChannelAdapter.notifyDataSetChanged();
            } else {
                String subscribeChannels = PrefUtils.getString(AppUtils.getContext(), "subscribe_channel", null);
                int count = PrefUtils.getInt(AppUtils.getContext(), "subscribe_channel_count", 0);

                // Example: "|A||B|" with B removed becomes "|A|", and the count drops by one. The
                // count and string are written back even when no match was found.
                if (!TextUtils.isEmpty(subscribeChannels) && subscribeChannels.contains("|" + item.getName() + "|")) {
                    subscribeChannels = subscribeChannels.replace("|" + item.getName() + "|", "");
                    --count;
                }
                PrefUtils.putInt(AppUtils.getContext(), "subscribe_channel_count", count);
                PrefUtils.putString(AppUtils.getContext(), "subscribe_channel", subscribeChannels);
            }
            channelAdapter.markRemove(position);
            channelAdapter.remove();
        }
    }

    /**
     * 用户修改频道（排序或删除）后保存用户与其它频道
     */
    public void saveChannelsToCache() {
        // Stored channels are cleared and then rewritten from userTitles and otherTitles in their
        // current order. setupChannels and finishEditing both call this.
        ChannelManager
                .getInstance(BaseApplication.getChannelDbHelper())
                .clear();
        ChannelManager
                .getInstance(BaseApplication.getChannelDbHelper())
                .saveUserChannels(userTitles);
        ChannelManager
                .getInstance(BaseApplication.getChannelDbHelper())
                .saveOtherChannels(otherTitles);
    }

    /**
     * Tracked apart from currentMode; finishEditing resets both.
     */
    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public int getEditMode() {
        return currentMode;
    }

    public void setEditMode(int mode) {
        currentMode = mode;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<TitleInfo> getSelectedTitles() {
        return selectedTitles;
    }
}
