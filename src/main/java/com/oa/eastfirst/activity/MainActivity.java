package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.dialog.LoadingDialog;
import com.oa.eastfirst.database.ChannelLoader;
import com.oa.eastfirst.database.ListLoader;
import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.NewsFragment;
import com.oa.eastfirst.state.AppStateManager;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.newspager.RanksPager;
import com.oa.eastfirst.newspager.SearchPager;
import com.oa.eastfirst.newspager.SubscribePager;
import com.oa.eastfirst.newspager.UserCenterPager;
import com.oa.eastfirst.sign.SignPanel;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.util.ActionLogger;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.UpdatePrompter;
import com.oa.eastfirst.util.NotificationHelper;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.PreloadUtil;
import com.oa.eastfirst.util.helper.ActivityNotifier;
import com.oa.eastfirst.util.helper.ChannelDownloader;
import com.oa.eastfirst.util.helper.ChannelSyncUploader;
import com.oa.eastfirst.util.helper.ReportHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主页面
 */
@SuppressLint({"ShowToast", "ResourceAsColor", "NewApi"})
public class MainActivity extends BaseActivity {
    private NewsPagerAdapter pagerAdapter;
    List<TitleInfo> userChannels;
    List<TitleInfo> otherChannels;
    // Stays false until setClosing(true), and while false, finish() never really finishes this
    // activity.
    private boolean closing;
    private LocalBroadcastManager localBroadcastManager;
    private ReadNewsReceiver readNewsReceiver;
    LoadingDialog loadingDialog;
    private ArrayList<BasePager> pages;
    private View bottomLine;
    private ViewPager viewPager;
    RadioGroup bottomRadioGroup;
    private RadioButton newsRadioButton, subscribeRadioButton, foundRadioButton, searchRadioButton, mineRadioButton;
    boolean radioUserChanged;
    NewsPager newsPager;

    private SearchPager searchPager;
    /**
     * 排行版
     */
    private RanksPager ranksPager;
    /**
     * 关注
     */
    private SubscribePager subscribePager;

    private View rootView;
    private ArrayList<TitleInfo> titleInfos;

    private ImageView newMsgImage;
    private UserCenterPager minePager;

    private View radioGroupLayout;
    private final String TAG = "MainActivity";
    private long lastBackTime = 0;
    private int pageIndex = 0;
    private Handler handler = new Handler();
    private int signState = 0;
    // Set by exitToBackground and consumed by refreshOnResume.
    private boolean needRefresh = false;
    boolean pendingReload = false;

    StringBuffer buffer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment list is emptied and super.onCreate gets null so no saved fragments or view
        // state are restored; together with the empty onSaveInstanceState, this activity always
        // rebuilds its pages from scratch.
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && manager.getFragments() != null) {
            manager.getFragments().clear();
        }
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        initDisplay();
        submitCheckInfo();
        findViews();
        initPages();

        postDelayedInit();

        refreshSignState();

        MessageManager.getInstance(this).addObserver(this);
        // Depends on initPages having run, because that is where loadingDialog may be created. The
        // notice check is skipped while the loading dialog is visible.
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            new ActivityNotifier(this).scheduleShow();
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        readNewsReceiver = new ReadNewsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("read_news");
        localBroadcastManager.registerReceiver(readNewsReceiver, intentFilter);
    }

    private void postDelayedInit() {
        // The preload starts 1000 ms after creation on the main thread handler.
        handler.postDelayed(new MainPreloadRunnable(this), 1000);
    }

    // Left empty on purpose of the rebuild rule in onCreate: nothing is written, so a recreated
    // activity never sees earlier state.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public View getRootView() {
        return rootView;
    }

    private void refreshSignState() {
        PrefUtils.getLong(AppUtils.getContext(), "is_first_open_sign", 0L);
        AccountManager.getInstance(this).getAccountInfo();
        if (AccountManager.getInstance(this).isOnLine()) {
            // Sign info is fetched on a pool thread, and only for an online account.
            ThreadPoolHolder.getInstance().execute(new SignInfoLoadRunnable(this));
        }
    }

    public SignPanel getSignPanel() {
        return newsPager != null ? newsPager.getChannelPanel() : null;
    }

    private void initDisplay() {
        PreloadUtil.init(this);
        applyTheme();

        // Screen size is stored in static fields and overwritten each time this activity is
        // created.
        BaseApplication.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        BaseApplication.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        AppUtils.bindActivity(this);

        checkWelcome();
        BaseApplication.isAppStarted = true;
        radioUserChanged = false;
        BaseApplication.mainActivity = this;
    }

    public void submitCheckInfo() {
        String checkInfo = PrefUtils.getString(AppUtils.getContext(), "checkinfo", null);
        new UpdatePrompter(this).submit(checkInfo);
    }

    // Unless setClosing(true) was called first, finish() only sends the task to the background.
    // This also covers calls from handleBackKey and onBackPressed; checkWelcome closes with super.finish().
    @Override
    public void finish() {
        if (!closing) {
            exitToBackground();
        } else {
            super.finish();
        }
    }

    // needRefresh must be set before leaving so refreshOnResume reloads the first channel on
    // return. If moveTaskToBack returns false the process ends at once. Otherwise the tab reset
    // runs 1000 ms later.
    private void exitToBackground() {
        checkNewsLoaded();
        if (!moveTaskToBack(true)) {
            System.exit(0);
        }
        handler.postDelayed(new MainTabResetRunnable(this), 1000);
    }

    private void checkNewsLoaded() {
        if (newsPager != null) {
            ArrayList<NewsFragment> fragments = newsPager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                needRefresh = true;
            }
        }
    }

    // The "type" extra picks the tab: 0 (also the default when it is absent) news, 1 mine, 2
    // search, 3 found. Only other values replace the stored intent, so getIntent() keeps the older
    // intent for 0 to 3.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int type = intent.getIntExtra("type", 0);
        if (type == 0) {
            bottomRadioGroup.check(R.id.rb_bottom_news);
        } else if (type == 1) {
            bottomRadioGroup.check(R.id.rb_bottom_mine);
        } else if (type == 2) {
            bottomRadioGroup.check(R.id.rb_bottom_search);
        } else if (type == 3) {
            bottomRadioGroup.check(R.id.rb_bottom_found);
        } else {
            setIntent(intent);
        }
    }

    private void checkWelcome() {
        if (!AppStateManager.getInstance(this).hasShownWelcome()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            super.finish();
        }
    }

    private void findViews() {
        bottomLine = findViewById(R.id.view_line);
        viewPager = (ViewPager) findViewById(R.id.vp_content_pager);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.rg_content_bottom);


        radioGroupLayout = findViewById(R.id.rl_radiogroup);
        newsRadioButton = (RadioButton) findViewById(R.id.rb_bottom_news);
        foundRadioButton = (RadioButton) findViewById(R.id.rb_bottom_found);
        searchRadioButton = (RadioButton) findViewById(R.id.rb_bottom_search);
        subscribeRadioButton = (RadioButton) findViewById(R.id.rb_bottom_subscribt);
        mineRadioButton = (RadioButton) findViewById(R.id.rb_bottom_mine);
        rootView = findViewById(R.id.root_view);
        newMsgImage = (ImageView) findViewById(R.id.img_newmsg);
        applyThemeMode();
        if (MessageManager.getInstance(this).getUnreadCount() > 0) {
            newMsgImage.setVisibility(View.VISIBLE);
        } else {
            newMsgImage.setVisibility(View.INVISIBLE);
        }
    }

    public void applyThemeMode() {
        // Icons are square, half the title bar height. For example, 48 px gives 24 px, and integer
        // division turns 45 px into 22 px.
        int width = getResources().getDimensionPixelSize(R.dimen.title_bar_height) / 2;
        // isNightMode is set by applyTheme from the
        // "mode" preference.
        if (!BaseApplication.isNightMode) {
            newMsgImage.setImageResource(R.drawable.sharp_red_oval);
            bottomLine.setBackgroundResource(R.drawable.line_backgroud);
            bottomRadioGroup.setBackgroundResource(R.color.bg_radiogroup);
            Drawable newsDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_news_selector);
            Drawable foundDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_rank_selector);
            Drawable searchDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_search_selector);
            Drawable mineDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_mine_selector);
            Drawable subscribeDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_subscribt_selector);
            newsDrawable_sel.setBounds(0, 0, width, width);
            foundDrawable_sel.setBounds(0, 0, width, width);
            searchDrawable_sel.setBounds(0, 0, width, width);
            mineDrawable_sel.setBounds(0, 0, width, width);
            subscribeDrawable_sel.setBounds(0, 0, width, width);
            newsRadioButton.setCompoundDrawables(null, newsDrawable_sel,
                    null, null);
            foundRadioButton.setCompoundDrawables(null, foundDrawable_sel, null, null);
            searchRadioButton.setCompoundDrawables(null, searchDrawable_sel, null, null);
            subscribeRadioButton.setCompoundDrawables(null, subscribeDrawable_sel, null, null);
            mineRadioButton.setCompoundDrawables(null, mineDrawable_sel, null, null);
            newsRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color));
            foundRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color));
            subscribeRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color));
            searchRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color));
            mineRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color));
        } else {
            newMsgImage.setImageResource(R.drawable.sharp_red_oval_night);
            bottomLine.setBackgroundResource(R.drawable.night_line_backgroud);
            bottomRadioGroup.setBackgroundResource(R.color.bg_radiogroup_night);
            Drawable newsDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_news_selector_night);
            Drawable foundDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_rank_selector_night);
            Drawable searchDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_search_selector_night);
            Drawable subscribeDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_subscribt_selector_night);
            Drawable mineDrawable_sel = AppUtils.getDrawable(R.drawable.bottom_mine_selector_night);
            newsDrawable_sel.setBounds(0, 0, width, width);
            foundDrawable_sel.setBounds(0, 0, width, width);
            searchDrawable_sel.setBounds(0, 0, width, width);
            mineDrawable_sel.setBounds(0, 0, width, width);
            subscribeDrawable_sel.setBounds(0, 0, width, width);
            newsRadioButton.setCompoundDrawables(null, newsDrawable_sel, null, null);
            foundRadioButton.setCompoundDrawables(null, foundDrawable_sel, null, null);
            searchRadioButton.setCompoundDrawables(null, searchDrawable_sel, null, null);
            subscribeRadioButton.setCompoundDrawables(null, subscribeDrawable_sel, null, null);
            mineRadioButton.setCompoundDrawables(null, mineDrawable_sel, null, null);
            newsRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color_night));
            foundRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color_night));
            searchRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color_night));
            subscribeRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color_night));
            mineRadioButton.setTextColor(AppUtils.getColorStateList(R.drawable.bottom_text_color_night));
        }
        AppUtils.bindActivity(this);
    }

    // The order of pages fixes the ViewPager indices used in TabCheckedListener: 0 news, 1
    // subscribePager, 2 ranksPager, 3 searchPager, 4 minePager. The
    // pagers are appended on every call, so the list holds exactly five entries only if this runs
    // once.
    public void initPages() {
        if (pages == null) {
            pages = new ArrayList<BasePager>();
        }
        if (newsPager == null) {
            newsPager = new NewsPager(this);
        }
        if (minePager == null) {
            minePager = new UserCenterPager(this);
        }
        if (searchPager == null) {
            searchPager = new SearchPager(this);
        }
        if (ranksPager == null) {
            ranksPager = new RanksPager(this);
        }
        if (subscribePager == null) {
            subscribePager = new SubscribePager(this);
        }
        pages.add(newsPager);
        pages.add(subscribePager);
        pages.add(ranksPager);
        pages.add(searchPager);
        pages.add(minePager);
        if (pagerAdapter == null) {
            pagerAdapter = new NewsPagerAdapter();
        }
        viewPager.setAdapter(pagerAdapter);

        showLoadingDialog();
        // This check happens before the listener below is attached, so it does not go through
        // TabCheckedListener and reports no event. Page 0 data is therefore loaded explicitly on
        // the next line.
        bottomRadioGroup.check(R.id.rb_bottom_news);
        pages.get(0).initData();
        viewPager.setOnPageChangeListener(new PageChangeListener());
        newsPager.setListener(new MainCallbackListener(this));
        bottomRadioGroup.setOnCheckedChangeListener(new TabCheckedListener());

        // The click listener also fires when the news tab is already checked, where
        // onCheckedChanged does not.
        newsRadioButton.setOnClickListener(new NewsRefreshClickListener(this));
    }

    private void showLoadingDialog() {
        AppStateManager appInfo = AppStateManager.getInstance(this);
        // The flag is cleared before showing, so the loading dialog appears at most once per time
        // the flag is set.
        if (appInfo.shouldShowDialog()) {
            appInfo.setShowDialog(false);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    // Only page 0 is a NewsPager. For any other current item the cast throws and is caught, so
    // nothing is reloaded.
    final void reloadCurrentPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && currentItem < pages.size()) {
            try {
                ((NewsPager) pages.get(currentItem)).refreshCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Notifications are cleared and the notify flag is reset to 0 when the activity goes away.
        // The receiver registered in onCreate is removed before super.
        NotificationHelper.clear(AppUtils.getContext());
        PrefUtils.putInt(AppUtils.getContext(), "is_first_open_notify", 0);

        localBroadcastManager.unregisterReceiver(readNewsReceiver);
        // The Mine page and this activity stop observing the singleton managers with it.
        AccountManager.getInstance(this).deleteObserver(minePager);
        MessageManager.getInstance(this).deleteObserver(minePager);
        MessageManager.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the mode here picks up changes made on other screens, but icons and colors
        // are only redrawn by applyThemeMode (message -11).
        applyTheme();
        AppUtils.bindActivity(this);

        BaseApplication.currentActivity = this;
        MobclickAgent.onResume(this);
        ActionLogger.flush();

        refreshOnResume();
    }

    private void applyTheme() {
        // Any stored value other than "day" selects night mode. A missing value counts as day.
        if ("day".equals(PrefUtils.getString(this, "mode", "day"))) {
            BaseApplication.isNightMode = false;
        } else {
            BaseApplication.isNightMode = true;
        }
    }

    // Runs its body once per return from the background: needRefresh is cleared before the first
    // fragment is scrolled to the top and reloaded.
    public void refreshOnResume() {
        if (needRefresh) {
            refreshSignState();
            // Cleared before the work below, so a failure partway through does not repeat it on
            // the next resume.
            needRefresh = false;

            submitCheckInfo();
            if (newsPager != null) {
                ArrayList<NewsFragment> fragments = newsPager.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    NewsFragment fragment = fragments.get(0);
                    if (fragment.getAdapter() != null) {
                        fragment.getListView().setSelection(0);
                        fragment.getListView().getHandler().sendEmptyMessage(0);
                        fragment.onLoadMore(0);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superResult = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
        } else {
            superResult = super.onKeyDown(keyCode, event);
        }

        return superResult;
    }

    // Back is handled in a fixed priority: close the sign panel, then leave channel editing (edit
    // mode 1 only clears the edit state), then the double-press exit.
    public void handleBackKey() {
        if (getSignPanel() != null && getSignPanel().isShown()) {
            getSignPanel().showSign(false, null);
        } else if (newsPager.isEditing()) {
            if (newsPager.getEditMode() == 1) {
                newsPager.setEditState(false);
            } else {
                newsPager.finishEditing();
            }
        } else {
            if (ranksPager != null && ranksPager.getRanksView() != null)
                ranksPager.getRanksView().hideDialog();
            // Exit needs two presses within 2000 ms. For example, a press at t and another at
            // t+1500 calls finish(), while t+2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Activity.onBackPressed calls finish(), which goes through the override above and so only
        // backgrounds the task unless closing is set.
        saveChannelsInBackground();
        super.onBackPressed();
    }

    public void saveChannelsInBackground() {
        new ChannelSaveThread(this).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // resultCode 31 is tested before requestCodes 60, 100 and 21, so a result with code 31
            // takes that branch whatever its request code. If data is null in the 31, 100 or 21
            // branch, the exception is absorbed by the catch below and the pager titles stay as
            // they were.
            if (requestCode == 1 || requestCode == 10) {
                int currentItem = viewPager.getCurrentItem();
                pages.get(currentItem).initData();
            } else if (resultCode == 31) {
                userChannels = (ArrayList<TitleInfo>) data.getSerializableExtra("userChannelList");
                otherChannels = (ArrayList<TitleInfo>) data.getSerializableExtra("otherChannelList");
                for (int i = 0; i < userChannels.size(); i++) {
                    Log.e("tag", "refresh==>" + userChannels.get(i).getName());
                }
                newsPager.setUserTitles(userChannels);
                newsPager.setOtherTitles(otherChannels);

                newsPager.applyChannelChanges(-1);

            } else if (requestCode == 60) {
                if (data != null && newsPager != null) {
                    Bundle bundle = data.getBundleExtra("channellist");
                    userChannels = (List<TitleInfo>) bundle.getSerializable("userChannelList");
                    otherChannels = (List<TitleInfo>) bundle.getSerializable("otherChannelList");
                    newsPager.setUserTitles(userChannels);
                    newsPager.setOtherTitles(otherChannels);
                }
                // Runs even when data or the bundle was missing, so the pager re-applies its
                // current channels.
                newsPager.applyChannelChanges(-1);

            } else if (requestCode == 100 || requestCode == 21) {
                AppUtils.bindActivity(this);

                Log.e("tag", "sub==========>req");

                userChannels = (List<TitleInfo>) data.getSerializableExtra("userChannelList");
                otherChannels = (List<TitleInfo>) data.getSerializableExtra("otherChannelList");
                newsPager.setUserTitles(userChannels);
                newsPager.setOtherTitles(otherChannels);
                if (subscribePager.getSubscribeView() != null) {
                    subscribePager.updateSubscribe();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 对所有Fragment进行刷新
     */
    private void refreshAllFragments() {
        ArrayList<NewsFragment> fragments = newsPager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            // Clamps the shared page index: a negative value becomes 0, and a value above the
            // fragment count becomes the last index (5 fragments, page 7 gives 4). The type is
            // read from userChannels, which is assigned only in onActivityResult.
            if (PageHolder.page < 0) {
                PageHolder.page = 0;
                PageHolder.type = userChannels.get(PageHolder.page).getType();
            } else if (PageHolder.page > fragments.size()) {
                PageHolder.page = fragments.size() - 1;
                PageHolder.type = userChannels.get(PageHolder.page).getType();
            }
            for (int i = 0; i < fragments.size(); i++) {
                NewsFragment f = fragments.get(i);
                if (f != null) {
                    f.refreshNightMode();
                    f.setNightMode();
                }
            }
        }
    }

    /**
     * @param pageIndex 切换频道后，刷新新的频道
     */
    private void refreshFragment(int pageIndex) {
        Log.e("tag", "refresh===>");
        ArrayList<NewsFragment> fragments = newsPager.getFragments();
        // A size of at least pageIndex + 1 means pageIndex is a valid index. Otherwise the list is
        // loaded through the loaders instead of being pushed into a fragment.
        if (fragments != null && fragments.size() >= pageIndex + 1) {
            if (PageHolder.page < 0) {
                PageHolder.page = 0;
                PageHolder.type = userChannels.get(PageHolder.page).getType();
            } else if (PageHolder.page > fragments.size()) {
                PageHolder.page = fragments.size() - 1;
                PageHolder.type = userChannels.get(PageHolder.page).getType();
            }
            NewsFragment f = fragments.get(pageIndex);
            // A fragment without a list view cannot take the list directly. searchFlag == 1
            // selects the search loader, and any other value selects the normal list loader.
            if (f.getListView() == null) {
                ChannelDownloader downloader = ChannelDownloader.getInstance();
                if (downloader.searchFlag == 1) {
                    ChannelLoader.getInstance(this).load(downloader.searchInfo, downloader.currentType, 0);

                } else {
                    ListLoader.getInstance(this).load(downloader.newsList, downloader.currentType, 0);
                }

            } else {
                f.setNewsList(ChannelDownloader.getInstance().newsList);
            }
        } else {
            ChannelDownloader downloader = ChannelDownloader.getInstance();
            if (downloader.searchFlag == 1) {
                ChannelLoader.getInstance(this).load(downloader.searchInfo, downloader.currentType, 0);

            } else {
                ListLoader.getInstance(this).load(downloader.newsList, downloader.currentType, 0);
            }
        }
    }

    /**
     * 记录当前所处频道的key，非新闻页时为"userpage"
     */
    public void updateNewsPageKey() {
        // isNewsTabSelected is true only while the news tab is selected (see TabCheckedListener), so
        // other tabs record "userpage".
        if (BaseApplication.isNewsTabSelected) {
            if (newsPager != null && newsPager.getFragments() != null && newsPager.getFragments().size() != 0) {
                if (PageHolder.page < 0) {
                    PageHolder.page = 0;
                    PageHolder.type = userChannels.get(PageHolder.page).getType();
                } else if (PageHolder.page == newsPager.getFragments().size()) {
                    PageHolder.page = PageHolder.page - 1;
                    PageHolder.type = userChannels.get(PageHolder.page).getType();
                }
                BaseApplication.currentPage = newsPager.getFragments().get(PageHolder.page).getChannelId();
                BaseApplication.currentPageType = BaseApplication.currentPage;
            }
        } else {
            BaseApplication.currentPage = "userpage";
            BaseApplication.currentPageType = "userpage";
        }
    }

    // With recheck set and no sign info yet, the info is reloaded and the button is left as it is.
    // The panel becomes visible only when online, sign info exists, today is not yet signed and
    // recheck is true, so recheck false always hides it.
    private void updateSignButton(boolean recheck) {
        if (getSignPanel() != null) {
            SignInfo signInfo = null;
            if (AccountManager.getInstance(this).getAccountInfo() != null) {
                signInfo = AccountManager.getInstance(this).getAccountInfo().getSignInfo();
            }
            if (recheck && signInfo == null) {
                refreshSignState();
                return;
            }
            if (!AccountManager.getInstance(this).isOnLine() || signInfo == null || signInfo.isToday_signed() || !recheck) {
                getSignPanel().setRootVisible(false);
            } else {
                getSignPanel().setRootVisible(true);
            }
        }
    }

    @Override
    public void update(final Object data) {
        // data must be an Integer message id, or the cast throws. Ids other than those listed
        // below and under 50 are ignored.
        int messageId = (Integer) data;
        switch (messageId) {
            case -11:  //切换主题
                applyThemeMode();
                if (newsPager != null) {
                    newsPager.applyTheme();
                }
                if (subscribePager != null) {
                    subscribePager.refreshNightMode();
                }
                if (ranksPager != null) {
                    ranksPager.refreshNightMode();
                }
                if (searchPager != null) {
                    searchPager.refreshNightMode();
                }
                refreshAllFragments();
                break;
            case 16:
                getSignPanel().showSign(true, null);
                break;
            case 14:
                refreshFragment(ChannelDownloader.getInstance().selectedIndex);
                break;
            case 12:
                if (minePager != null) {
                    minePager.initData();
                }
                break;
            case 0:
                updateSignButton(true);
                break;
            case 2:
                AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
                if (accountManager.isOnLine()) {
                    ChannelSyncUploader.fetchChannelInfo(accountManager);
                }
                // signState is set to 2 and the first-open sign timestamp is reset to 0 after a
                // login sync.
                signState = 2;
                PrefUtils.putLong(AppUtils.getContext(), "is_first_open_sign", 0L);
                updateSignButton(false);
                break;
            case -12:
                if (subscribePager != null) {
                    // 刷新关注
                    subscribePager.updateSubscribe();
                }
                if (newsPager != null) {
                    pendingReload = true;
                }
                break;
            case -13:
                if (subscribePager != null) {
                    // 刷新关注
                    subscribePager.updateSubscribe();
                }
                break;
            default:
                // 50及以上为消息相关通知，刷新新消息提示
                if (messageId >= MessageManager.MESSAGE_CHANGED) {
                    if (MessageManager.getInstance(this).getUnreadCount() > 0) {
                        newMsgImage.setVisibility(View.VISIBLE);
                    } else {
                        newMsgImage.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public NewsPager getNewsPager() {
        return newsPager;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every selection, including a return to an earlier page, calls initData again.
            pages.get(position).initData();
        }
    }

    class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
        private boolean newsChecked;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Set for every check change, including the programmatic ones from onNewIntent and
            // ReadNewsReceiver.
            radioUserChanged = true;
            switch (checkedId) {
                case R.id.rb_bottom_news:
                    ReportHelper.report("News", null);
                    viewPager.setCurrentItem(0, false);
                    BaseApplication.isNewsTabSelected = true;

                    refreshAllFragments();
                    newsPager.applyChannelChanges(-1);
                    newsChecked = true;
                    break;
                case R.id.rb_bottom_subscribt:
                    viewPager.setCurrentItem(1, false);
                    BaseApplication.isNewsTabSelected = false;
                    break;
                case R.id.rb_bottom_found:
                    viewPager.setCurrentItem(2, false);
                    BaseApplication.isNewsTabSelected = false;
                    break;
                case R.id.rb_bottom_search:
                    viewPager.setCurrentItem(3, false);
                    BaseApplication.isNewsTabSelected = false;
                    ReportHelper.report("searchPageShow", null);
                    break;
                case R.id.rb_bottom_mine:
                    viewPager.setCurrentItem(4, false);
                    BaseApplication.isNewsTabSelected = false;
                    ReportHelper.report("Mine", null);
                    // The night flag for the user center is copied only when its tab is entered.
                    BaseApplication.useNightMode = BaseApplication.isNightMode;
                    break;
                default:
                    break;
            }
        }

    }

    // On "read_news", both the inner channel pager and the bottom tab are returned to the news
    // start.
    class ReadNewsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("read_news".equals(action)) {
                if (newsPager != null && newsPager.getViewPager() != null) {
                    newsPager.getViewPager().setCurrentItem(0);
                }

                if (bottomRadioGroup != null) {
                    bottomRadioGroup.check(R.id.rb_bottom_news);
                }
            }
        }
    }

    // Each page is its pager's own rootView, and identity decides isViewFromObject. A destroyed
    // page re-adds the same view instance when it is instantiated again.
    class NewsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePager pager = pages.get(position);

            View rootView = pager.rootView;
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    // Returns the list cached by the last call when newsPager is null. It is null if it was never
    // filled.
    public ArrayList<TitleInfo> getTitleInfos() {
        if (newsPager != null) {
            titleInfos = newsPager.getSelectedTitles();
        }
        return titleInfos;
    }
}
