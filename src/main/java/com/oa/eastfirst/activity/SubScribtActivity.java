/*
 * An activity for one news channel: it lists search results for the channel name, and a title-bar
 * button shows whether the user subscribes to it. onCreate reads the intent extras, builds the
 * title bar, then starts the first search. When fromType is 2, a similar-words request runs
 * alongside that search. The splitDone, searchDone and firstResultShown flags let whichever of the
 * two callbacks finishes second show the merged list. Subscribe and unsubscribe edit the two
 * shared channel lists. On back, both lists go to the caller with result code 100, and list
 * scrolling fades in the title background.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.SearchRequest;
import com.oa.eastfirst.account.request.SimilarWordsRequest;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.adapter.SearchResultAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.ui.widget.pulltorefresh.XListView;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.SubscribeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener so that onScroll can change the title background image's alpha as
 * the news list moves.
 */
public class SubScribtActivity extends BaseActivity implements AbsListView.OnScrollListener{
	View titleBar;
	private ImageView bgImage;
	View rootView;
	View searchBar;
	TextView recommendText;
	View searchContent;
	ImageView searchIcon;
	TextView searchText;
	XListView newsListView;
	private SearchResultAdapter adapter;
	public ImageView titleLeftButton;
	public TextView titleText;
	public TextView titleRightButton;


	/**
	 * Comes from the "userChannelList" extra. subscribe and unsubscribe edit it in place, and
	 * onBackPressed hands it back to the caller.
	 */
	ArrayList<TitleInfo> userChannels;
	private ArrayList<TitleInfo> otherChannels;
	/**
	 * Picks the wording in showSearchStatus: 0 uses the search texts, any other value the
	 * recommendation texts.
	 */
	int searchMode;//搜索模式
	/**
	 * A value of 2 starts the similar-words request in search. In unsubscribe, 1, 0 and any other
	 * value each pick a different statistic type.
	 */
	int fromType;//进入频道的入口
	private int isSearch;
	String key = "";
	/**
	 * stkey, lastcol and splitWordsArr start empty for the first request. setSearchKeys then
	 * replaces them from each non-load-more response, and the next request sends them back.
	 */
	String stkey = "";
	String lastcol = "";
	String splitWordsArr = "";
	boolean requesting = false;//新闻列表是否在请求中
	/**
	 * Set after each search request is issued; every callback returns early while it is false.
	 */
	boolean searchStarted = false;//是否已开始搜索
	/**
	 * 0 means not subscribed and shows the add icon; any other value shows the cancel icon.
	 */
	int subscribed = 0;//是否订阅
	StringBuffer logBuffer = new StringBuffer();
	String mainType = "";
	Drawable addDrawable;
	Drawable cancelDrawable;
	Drawable addDrawableNight;
	Drawable cancelDrawableNight;
	NewsSearchInfo.NewsData splitWordsData;
	/**
	 * Starts true, so a search without a similar-words request shows its result at once.
	 * fetchSplitWords sets it false until its callback runs.
	 */
	boolean splitDone = true;
	boolean searchDone = false;
	boolean firstResultShown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaseApplication.isNightMode) {
			setTheme(R.style.night_feedback);
		}else {
			setTheme(R.style.day_feedback);
		}
		setContentView(R.layout.activity_subscribt);
		AppUtils.applyTheme(this);
		readIntentExtras();
		initTitleBar();
		initViews();
		bindListeners();
	}
	String img = "";
	private void readIntentExtras() {
		// Missing int extras default to 0. The channel-list extras must be present, since later
		// methods call size, add and get on them without null checks.
		fromType = getIntent().getIntExtra("from",0);
		key = getIntent().getStringExtra("key");
		subscribed = getIntent().getIntExtra("issub",0);
		isSearch = getIntent().getIntExtra("isSearch",0);
		img = getIntent().getStringExtra("img");
		mainType = getIntent().getStringExtra("maintype");
		userChannels = (ArrayList<TitleInfo>) getIntent().getSerializableExtra("userChannelList");
		otherChannels = (ArrayList<TitleInfo>) getIntent().getSerializableExtra("otherChannelList");
	}
	@Override
	public void onBackPressed() {
		// Both channel lists go back under the same keys they arrived with, so the caller can pick
		// up any subscription changes.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		logChannelNames(otherChannels);
		bundle.putSerializable("userChannelList", userChannels);
		bundle.putSerializable("otherChannelList", otherChannels);
		intent.putExtras(bundle);
		setResult(100, intent);
		Log.e("tag", "subActivity========>back");
		super.onBackPressed();
	}
	private void logChannelNames(ArrayList<TitleInfo> list) {
		for (int i=0;i<list.size();i++){
			Log.e("newspager","name=="+list.get(i).getName());
		}
	}

	@Override
	protected void onResume() {
		// Recorded before super.onResume so the application's current-activity reference points
		// here while this screen is shown.
		BaseApplication.currentActivity = SubScribtActivity.this;
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	@SuppressLint("NewApi")
	@Override
	protected void update(Object action) {
		super.update(action);
		// The action must be an Integer; -11 rebuilds the activity, which reapplies the day or
		// night theme in onCreate.
		if(((Integer)action).intValue()==-11){
			recreate();
		}
	}

	 @Override
protected void onPause() {
	super.onPause();
	com.umeng.analytics.MobclickAgent.onPause(this);
}

	private void initTitleBar() {
		addDrawable = getResources().getDrawable(R.drawable.subscribt_add_white);
		cancelDrawable = getResources().getDrawable(R.drawable.subscribt_cancel_white);
		addDrawableNight = getResources().getDrawable(R.drawable.subscribt_add_white);
		cancelDrawableNight = getResources().getDrawable(R.drawable.subscribt_cancel_white);
		titleBar = findViewById(R.id.titlebar);
		bgImage = (ImageView) findViewById(R.id.bg_title);
		titleLeftButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
		titleText = (TextView) findViewById(R.id.text_titlebar_title);
		titleRightButton = (TextView) findViewById(R.id.text_titlebar_right);
		titleText.setText(key);
		// The right button shows only an icon: add when subscribed is 0, cancel otherwise, with
		// its text cleared.
		titleRightButton.setVisibility(View.VISIBLE);
		//订阅按钮
		if(BaseApplication.isNightMode) {
			if(subscribed == 0) {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(addDrawableNight, null, null, null);
				titleRightButton.setText("");
			}else {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(cancelDrawableNight, null, null, null);
				titleRightButton.setText("");
			}
		}else {
			if(subscribed == 0) {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(addDrawable, null, null, null);
				titleRightButton.setText("");
			}else {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(cancelDrawable, null, null, null);
				titleRightButton.setText("");
			}
		}

	}
	private void bindListeners() {
		titleLeftButton.setOnClickListener(new SubscribeBackListener(this));
		titleRightButton.setOnClickListener(new SubscribeClickListener(this));
	}
	private void checkSubscribed() {
		// Sets subscribed to 1 on the first channel whose name equals key, and leaves it unchanged
		// when none matches.
		for (int i = 0; i < userChannels.size(); i++) {
			if(userChannels.get(i).getName().equals(key)){
				subscribed = 1;
				updateSubscribeButton();
				break;
			}
		}
	}
	/**
	 * Same icon choice as initTitleBar, reapplied after subscribed changes.
	 */
	private void updateSubscribeButton() {
		//订阅按钮
		if(BaseApplication.isNightMode) {
			if(subscribed == 0) {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(addDrawableNight, null, null, null);
				titleRightButton.setText("");
			}else {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(cancelDrawableNight, null, null, null);
				titleRightButton.setText("");
			}
		}else {
			if(subscribed == 0) {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(addDrawable, null, null, null);
				titleRightButton.setText("");
			}else {
				titleRightButton.setCompoundDrawablesWithIntrinsicBounds(cancelDrawable, null, null, null);
				titleRightButton.setText("");
			}
		}	}

	/**
	 * 取消关注采标频道
	 */
	protected	void unsubscribe(String key ,TextView addChannel) {
		// With no stored count the default is 1, so the count after unsubscribing becomes 0.
		int currentCount = PrefUtils.getInt(AppUtils.getContext(), "subscribe_channel_count",1);
		String userChannelString = PrefUtils.getString(AppUtils.getContext(), "subscribe_channel", "" );
		String keyReplace = "";
		// Stored names are wrapped in bars, so removing "|B|" from "|A||B|" leaves "|A|".
		keyReplace = "|"+key+"|";
		userChannelString = userChannelString.replace(keyReplace, "");
		int afterCancleSubscribeCount = currentCount - 1;
		addChannel.setText("");
		if (BaseApplication.isNightMode) {
			addChannel.setCompoundDrawablesWithIntrinsicBounds(addDrawable,null, null,null);
		}else {
			addChannel.setCompoundDrawablesWithIntrinsicBounds(addDrawableNight,null, null,null);
		}
		subscribed = 0;
		// key must already be in userChannels, because the index is used without a check.
		int index = AppUtils.indexOfChannel(userChannels, key);
		TitleInfo channel = userChannels.get(index);
		// Only a channel with search flag 0 goes back to the front of otherChannels. One added
		// through search (flag 1, set in subscribe) is simply dropped.
		if (channel.getSearch() == 0) {
			otherChannels.add(0,channel);
		}
		AppUtils.showToast("取消订阅");
		userChannels.remove(index);
		PrefUtils.putInt(AppUtils.getContext(), "subscribe_channel_count", afterCancleSubscribeCount);
		PrefUtils.putString(AppUtils.getContext(),"subscribe_channel", userChannelString);
		SubscribeManager.getInstance().markUnsubscribed(this, StringUtil.toChannelType(key));
		// Reports the unsubscribe with flag 0; the statistic type depends on the entry point.
		if(fromType == 1){
			TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl, TrackingClient.TYPE_ONE, key, 0, mainType);
		}else if(fromType == 0){
			TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl, TrackingClient.TYPE_TWO, key, 0, mainType);
		}else{
			TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl, TrackingClient.TYPE_THREE, key, 0, mainType);
		}
	}

	/**
	 * 订阅频道，加入到用户频道列表中
	 */
	void subscribe(String key) {
		// Builds an entry with the lowercased channel type. If otherChannels holds an equal entry,
		// that entry is moved instead and flagged selected, search 0 and diy 1.
		TitleInfo info = new TitleInfo(StringUtil.toChannelType(key).toLowerCase(), key, mainType, 1);
		info.setDiy(1);
		Log.e("tag", "constant=====>" + key);
		if (otherChannels.contains(info)) {
			int index = otherChannels.indexOf(info);
			info = otherChannels.remove(index);
			Log.e("tag", "constant=====>");
			info.setSelected(1);
			info.setSearch(0);
			info.setDiy(1);
		} else {
			// Search flag 1 marks a channel that was not in otherChannels, so unsubscribe will not
			// return it there.
			info.setSearch(1);
			info.setIsclicked(0);
		}
		PrefUtils.putBoolean(AppUtils.getContext(), key + "is_first_open", Boolean.valueOf(true));
		// Inserted at position 2, so userChannels needs at least two entries.
		userChannels.add(2, info);
	}

	private void initViews() {
		rootView = findViewById(R.id.root_view);
		searchBar = findViewById(R.id.search_bar);
		recommendText = (TextView) findViewById(R.id.tv_hotsub);
		searchContent = findViewById(R.id.content_onsearch);
		searchIcon = (ImageView) findViewById(R.id.img_onsearch);
		searchText = (TextView) findViewById(R.id.text_onsearch);
		newsListView = (XListView) findViewById(R.id.listview_news);
		// Pull-to-refresh and pull-load are both off; more pages come only through the adapter's
		// load-more listener.
		newsListView.setPullLoadEnable(false);
		newsListView.setPullRefreshEnable(false);
		newsListView.setOnScrollListener(this);
		// Starts the first search right away, which also shows the loading state.
		search(false);
		refreshTheme();
	}
	/**
	 * 根据当前的模式刷新页面的样式
	 */
	public void refreshTheme() {
		AppUtils.applyTheme(this);
		// 切换背景
		if (BaseApplication.isNightMode) {
			rootView
					.setBackgroundResource(R.color.bg_news_night);
		} else {
			rootView
					.setBackgroundResource(R.color.bg_news_day);
		}
		// The adapter exists only after the first list is shown; before that only the background
		// changes.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设置搜索关键词
	 * @param newKey
	 * @param newStKey
	 * @param newLastCol
	 * @param newSplitWords
	 */
	public void setSearchKeys(String newKey, String newStKey, String newLastCol,
			String newSplitWords) {
		key = newKey;
		stkey = newStKey;
		lastcol = newLastCol;
		splitWordsArr = newSplitWords;
	}
	/**
	 * 显示搜索状态
	 * @param 
	 * 0~2:暂不显示
	 * 3:显示搜索数据
	 * 4:显示正在搜索状态
	 * 5:显示搜索失败状态
	 * 6:显示暂未搜索到新闻状态
	 */
	NewsSearchInfo newsSearchInfo;
	/**
	 * States 0 to 2 hide both the status panel and the list, 3 shows the list, and 4 to 6 show a
	 * status. Any other value changes nothing.
	 */
	void showSearchState(int state) {
		switch (state) {
		case 0:
			showSearchStatus(false, 4);
			setupNewsList(false);
			break;
		case 1:
			showSearchStatus(false, 4);
			setupNewsList(false);
			break;
		case 2:
			showSearchStatus(false, 4);
			setupNewsList(false);
			break;
		case 3:
			showSearchStatus(false, 4);
			setupNewsList(true);
			break;
		case 4:
			showSearchStatus(true, 4);
			setupNewsList(false);
			break;
		case 5:
			showSearchStatus(true, 5);
			setupNewsList(false);
			break;
		case 6:
			showSearchStatus(true, 6);
			setupNewsList(false);
			break;

		default:
			break;
		}
	}
	/**
	 * 显示搜索的状态
	 * @param 
	 * 4:显示正在搜索状态
	 * 5:显示搜索失败状态
	 * 6:显示暂未搜索到新闻状态
	 */
	private void showSearchStatus(boolean isSearchState, int status) {
		if (!isSearchState) {
			searchContent.setVisibility(View.GONE);
		} else {
			searchContent.setVisibility(View.VISIBLE);
			switch (status) {
			case 4:
				searchIcon
				.setBackgroundResource(R.anim.frame_anim);
				// The cast needs the frame_anim resource to be an AnimationDrawable; the animation
				// restarts each time state 4 is shown.
				AnimationDrawable anim = (AnimationDrawable) searchIcon
				.getBackground();
				anim.start();
				if (searchMode == 0) {
					searchText.setText("正在努力搜索你喜欢的新闻");
				} else {
					searchText.setText("正在努力推荐您感兴趣的内容");
				}
				break;
			case 5:
				searchIcon
				.setBackgroundResource(R.drawable.icon_search_error);
				if (searchMode == 0) {
					searchText.setText("搜索失败，请检查网络");
				} else {
					searchText.setText("网络异常，请检查网络");
				}
				break;
			case 6:
				searchIcon
				.setBackgroundResource(R.drawable.history_not_found);
				if (searchMode == 0) {
					searchText.setText("您搜索的新闻或许未在地球发生");
				} else {
					searchText.setText("未搜索到相关新闻，换个词试试吧");
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 显示新闻列表
	 * @param isShow
	 */
	private void setupNewsList(boolean isShow) {
		if (!isShow) {
			newsListView.setVisibility(View.GONE);
		} else {
			newsListView.setVisibility(View.VISIBLE);
			// A new adapter is built from newsSearchInfo each time, so newsSearchInfo must be set
			// before state 3 is shown.
			adapter = new SearchResultAdapter(this, newsSearchInfo, 2, 2,userChannels,otherChannels);
			adapter.setLoadMoreListener(new SubscribeLoadMoreListener(this));
			newsListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 搜索新闻
	 * @param isLoadMethod 新闻列表是否是加载更多的
	 * void
	 */
	public void search(boolean isLoadMethod) {
		// Only a first-page search shows the loading state and may start the similar-words
		// request, which runs alongside the search.
		if (!isLoadMethod) {
			showSearchState(4);
			if(fromType == 2){
				fetchSplitWords();
			}

		}
		Log.e("tag", key+"====>"+StringUtil.toChannelType(key));
		// The result flags are reset after the request is issued; requesting is cleared again in
		// every callback.
		requesting = true;
		new SearchRequest().search(this, key, stkey, lastcol, splitWordsArr,mainType,new SearchCallback(this, isLoadMethod, null));
		searchStarted = true;
		firstResultShown = false;
		searchDone = false;
	}
	class SearchCallback extends DialogCallback{
		final SubScribtActivity activity = SubScribtActivity.this;
		/**
		 * Holds search's isLoadMethod: true means the response is a further page appended to the
		 * current adapter.
		 */
		boolean isRefresh;
		public SearchCallback(Context context, boolean isRefresh,Dialog dialog) {
			super(context, dialog);
			this.isRefresh = isRefresh;
		}

		@Override
		public boolean OnSucess(Object result) {
			requesting = false;
			if (!searchStarted) {
				return true;
			}
			newsSearchInfo = (NewsSearchInfo) result;
			if (isRefresh) {
				// A further page is appended through the existing adapter, and its search keys are
				// not updated.
				List<NewsSearchInfo.NewsData> news = newsSearchInfo.getNewsList();
				getAdapter().appendNews(news);
				return true;
			}
			else {
				List<Image> temp = new ArrayList<Image>();
				Image image = new Image();
				image.setSrc(img);
				temp.add(image);
				// A header item made from key and the intent image goes first, so real results
				// start at index 1, or 2 when a similar-words row is added.
				newsSearchInfo.getNewsList().add(0,new NewsSearchInfo.NewsData("",key,"","","",temp,null));
				setSearchKeys(key,newsSearchInfo.getStkey(),newsSearchInfo.getLastcol(), newsSearchInfo.getSplitwordsarr());
				searchDone = true;
				Log.e("tag", "isSearchSucess====>true");
				// splitDone is true here if no similar-words request ran or it already finished.
				// Otherwise SubscribeDelayTask runs after 2000 ms, and the similar-words callback
				// can show the list first if it arrives sooner.
				if(splitDone){
					Log.e("tag", "splitSucess====>first");
					if (splitWordsData != null) {
						// The similar-words row goes in only when its word list is non-empty,
						// placed right after the header.
						if (splitWordsData != null && splitWordsData.getSplitWords() != null && splitWordsData.getSplitWords().size() > 0) {
							newsSearchInfo.getNewsList().add(1,splitWordsData);
						}
					}
					showSearchState(3);
					firstResultShown = true;
					return true;
				}else{
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new SubscribeDelayTask(this), 2000);
				}
			}
			return super.OnSucess(result);
		}

		public SearchResultAdapter getAdapter() {
			return adapter;
		}
		@Override
		public boolean onError(int type) {
			boolean dismiss = true;
			requesting = false;
			if (!searchStarted) {
				return true;
			}
			if(isRefresh){
				// A failed further page passes null to the adapter instead of changing the page
				// state.
				getAdapter().appendNews(null);
			}else {
				// Type 6 shows the "no news found" state and returns true; other types show the
				// failure state and leave the return value to the parent callback.
				if(type == 6){
					dismiss = true;
					showSearchState(6);

				}else {
					showSearchState(5);
					dismiss = super.onError(type);
				}
			}

			return dismiss;
		}
		@Override
		public boolean onNotWorkError() {
			boolean dismiss = true;
			requesting = false;
			if (!searchStarted) {
				return true;
			}
			if(isRefresh){
				getAdapter().appendNews(null);
			}else {
				// A first-page network failure shows the failure state, which reads "check
				// network" in both modes.
				showSearchState(5);
				dismiss = super.onNotWorkError();
			}
			return dismiss;
		}
	}
	private void fetchSplitWords() {
		// Cleared before the request so a search success that arrives first waits instead of
		// showing the list at once.
		splitDone = false;
		new SimilarWordsRequest().requestSimilarWords(this,key,new SplitWordsCallback(this, null));
	}
	class SplitWordsCallback extends DialogCallback{

		public SplitWordsCallback(Context context, Dialog loadingDialog) {
			super(context, loadingDialog);
		}
		@Override
		public boolean OnSucess(Object result) {
			List<String> words = (List<String>) result;
			// The words are wrapped in an otherwise empty news item so the adapter can show them
			// as one row of the list.
			splitWordsData = new NewsSearchInfo.NewsData("", "", "", "", "", null, "");
			splitWordsData.setSplitWords(words);
			Log.e("tag", "isSplitSucess====>true");
			splitDone = true;
			// Shows the list here only if the search has already finished and nothing has been
			// shown yet. This prevents a second insertion when the search callback already showed
			// the list.
			if(!firstResultShown && searchDone){
				Log.e("tag", "isSearchSucess====>first");
				if (splitWordsData != null) {
					if (splitWordsData != null && splitWordsData.getSplitWords() != null && splitWordsData.getSplitWords().size() > 0) {
						newsSearchInfo.getNewsList().add(1,splitWordsData);
					}
				}
				showSearchState(3);
				firstResultShown = true;
			}
			return super.OnSucess(result);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While item 1 is the first visible item, alpha follows how far it has scrolled up. For
		// example, a top of -60 with height 240 gives 60/240 = 0.25. Position 0 gives a
		// transparent background, and anything past 1 gives an opaque one.
		if(firstVisibleItem==1){
			View firstVisibleItemView = view.getChildAt(0);
			if(firstVisibleItemView != null){
				int scroll = -firstVisibleItemView.getTop();
				int height = firstVisibleItemView.getHeight();
				if(scroll<=height && scroll >=0 ){
					com.nineoldandroids.view.ViewHelper.setAlpha(bgImage,(float)scroll/(float)height);
				}
			}
		}else if(firstVisibleItem>1){
			com.nineoldandroids.view.ViewHelper.setAlpha(bgImage,1f);
		}else{
			com.nineoldandroids.view.ViewHelper.setAlpha(bgImage,0f);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 31 refills both lists in place, keeping the same list objects that were
		// passed to the adapter and are returned on back. data must be non-null here.
		if(requestCode==31){
			userChannels.clear();
			userChannels.addAll((ArrayList<TitleInfo>)data.getSerializableExtra("userChannelList"));
			otherChannels.clear();
			otherChannels.addAll((ArrayList<TitleInfo>)data.getSerializableExtra("otherChannelList"));
			// Can only switch the state to subscribed; a channel removed in the other screen
			// leaves subscribed as it was.
			checkSubscribed();
			checkSubscribed();
		}
	}
}
