/*
 * Shows a ranked news list for one channel and one ranking period, with a channel menu and three
 * period tabs. After construction, callers run init() and then initNews() for the first fetch. A
 * tab click or a menu choice updates typeUrl or the static keyWords and channelname. A menu choice
 * then sets needSearch, and the menu's dismiss listener calls doSearch. doSearch sends keyWords
 * and typeUrl to NewsListFetcher, and SearchHttpResponseDispose fills newsData and switches the
 * screen through refreshView codes. keyWords and channelname are static, so all instances share
 * the chosen channel.
 */
package com.oa.eastfirst.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.NewsListFetcher;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.adapter.DownloadAdapter;
import com.oa.eastfirst.adapter.NewsRankAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.dialog.ChannelMenuDialog;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.ui.widget.pulltorefresh.XListView;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ChannelDownloader;
import com.oa.eastfirst.util.helper.ReportHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FoundView extends LinearLayout{
	
	/**
	 * Channel type sent with each fetch; doSearch swaps "all" and "toutiao" depending on whether
	 * the realtime ranking is selected.
	 */
	public static String keyWords = "all";
	public static String channelname = "全部";
	Drawable arrow_up;
	Drawable arrow_up_night;
	Drawable arrow_down;
	Drawable arrow_down_night;
	
	private View root_view;
	private View line_found_top;
	TextView btn_menu;
	XListView listview_news;
	View content_onsearch;
	ImageView img_onsearch;
	TextView text_onsearch;
	List<TitleInfo> titleList;
	
	View content_menu;
	ChannelMenuDialog itemDialog;
	List<TopNewsInfo> newsData;
	NewsRankAdapter adapter;
	DownloadAdapter downloadAdapter;
	
	RadioButton rb_rank_hot;
	RadioButton rb_rank_7days;
	RadioButton rb_rank_all;
	private View line_vertical1;
	private View line_vertical2;
	private View line_vertical3;
	
	private boolean isDragUpRefresh;
	ChannelDownloader offLineHelper;
	

	
	/**
	 * Picks which tab initView checks; the tab listeners set it together with typeUrl.
	 */
	int currentItem = 0;
	/**
	 * Tab ids; RANK_ALL pairs with the thirty-day ranking URL in setAction.
	 */
	protected static final int RANK_HOT = 0;
	protected static final int RANK_ALL = 1;
	protected static final int RANK_7DAYS = 2;
	
	boolean isSearch = false;
	/**
	 * The three response callbacks return early without touching the screen when this is false;
	 * doSearch sets it true after sending each request.
	 */
	boolean needDisposeSearchResult = true;
	/**
	 * Ranking endpoint for the next fetch; defaults to the realtime ranking.
	 */
	String typeUrl = AppUrls.realtimeRankUrl;
	/**
	 * Set by a menu item click and consumed once by the menu's dismiss listener, which then
	 * fetches.
	 */
	boolean needSearch = false;
	
	/**
	 * Menu open flag that btn_menu's click handler uses to choose between opening and hiding the
	 * menu.
	 */
	boolean isShowing = false;
	private Context context;
	/**
	 * Each constructor inflates layout_found into this layout; no child views are bound until
	 * init() runs initView.
	 */
	public FoundView(Context context){
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_found, this, true);
	}
	
	public FoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_found, this, true);
	}

	public FoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_found, this, true);
	}
	
	
	/**
	 * Order matters: initData builds titleList and newsData, and initView binds the views.
	 * setAction and initHotWords both use those views, and initHotWords also needs titleList.
	 */
	public void init() {
		initData();
		initView();
		setAction();
		initHotWords();
	}

	public void initView() {
		root_view = findViewById(R.id.root_view);
		line_found_top = findViewById(R.id.line_found_top);
		
		btn_menu = (TextView) findViewById(R.id.btn_menu);
		listview_news = (XListView) findViewById(R.id.listview_news);
		// Only pull-down refresh is active, so onLoadMore is never expected to do work.
		listview_news.setPullLoadEnable(false);
		listview_news.setXListViewListener(new PullRefreshListener());
		content_onsearch = findViewById(R.id.content_onsearch);
		img_onsearch = (ImageView) findViewById(R.id.img_onsearch);
		text_onsearch = (TextView) findViewById(R.id.text_onsearch);
		content_menu = findViewById(R.id.content_menu);

		rb_rank_hot = (RadioButton) findViewById(R.id.rb_rank_hot);
		rb_rank_7days = (RadioButton) findViewById(R.id.rb_rank_7days);
		rb_rank_all = (RadioButton) findViewById(R.id.rb_rank_all);
		line_vertical1 = findViewById(R.id.line_vertical1);
		line_vertical2 = findViewById(R.id.line_vertical2);
		line_vertical3 = findViewById(R.id.line_vertical3);
		
		// Checks the tab that matches currentItem, which defaults to the hot ranking.
		selectWhichItem(currentItem);
		
		// The arrows are loaded here, so updateNightView and updateMenuButtonStyle must run after
		// initView.
		arrow_down = getResources().getDrawable(R.drawable.rank_arrow_down);
		arrow_up = getResources().getDrawable(R.drawable.rank_arrow_up);
		arrow_down_night = getResources().getDrawable(R.drawable.rank_arrow_down_night);
		arrow_up_night = getResources().getDrawable(R.drawable.rank_arrow_up_night);
	}
	
	private void selectWhichItem(int item) {
		switch (item) {
		case RANK_HOT:
			rb_rank_hot.setChecked(true);
			break;
		case RANK_7DAYS:
			rb_rank_7days.setChecked(true);
			break;
		case RANK_ALL:
			rb_rank_all.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until the first successful fetch has created an adapter in refreshNewsList.
	 */
	public void updateFoundAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按日间/夜间模式更新发现页面内部的控件
	 */
	public void updateNightView() {
		// Both branches set the down arrow on btn_menu, whatever state the menu is in.
		if (BaseApplication.isNightMode) {
			root_view.setBackgroundResource(R.color.bg_news_night);
			line_found_top.setBackgroundResource(R.color.mine_line_night);
			
			btn_menu.setTextColor(AppUtils.getColor(R.color.tab_title_night));
			btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_down_night, null);
			
			rb_rank_hot.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color_night));
			rb_rank_7days.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color_night));
			rb_rank_all.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color_night));
			
			line_vertical1.setBackgroundResource(R.color.mine_line_night);
			line_vertical2.setBackgroundResource(R.color.mine_line_night);
			line_vertical3.setBackgroundResource(R.color.mine_line_night);
		} else {
			root_view.setBackgroundResource(R.color.bg_pager);
			line_found_top.setBackgroundResource(R.color.split_line);
			
			btn_menu.setTextColor(AppUtils.getColor(R.color.font_login_black));
			btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_down, null);
			
			rb_rank_hot.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color));
			rb_rank_7days.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color));
			rb_rank_all.setTextColor(AppUtils.getColorStateList(R.drawable.rank_hot_top_text_color));
			
			line_vertical1.setBackgroundResource(R.color.bg_news_focus);
			line_vertical2.setBackgroundResource(R.color.bg_news_focus);
			line_vertical3.setBackgroundResource(R.color.bg_news_focus);
		}
		
		updateFoundAdapter();
	}
	
	/**
	 * Builds the channel list only when hosted by MainActivity. The "头条" entry is replaced by an
	 * "all"/"全部" entry at position 0, and "滚动" and "河南" are dropped. Each index is looked up again
	 * after the previous removal, so earlier edits cannot shift later ones.
	 */
	public void initData() {
		if (context instanceof MainActivity) {
			titleList = ((MainActivity)context).getTitleInfos();
			int index = AppUtils.indexOfTitle("头条", titleList);
			if (index >= 0) {
				titleList.remove(titleList.get(index));
				TitleInfo title = new TitleInfo("all", "全部", "");
				titleList.add(0, title);
			}
			
			int scroll_index = AppUtils.indexOfTitle("滚动", titleList);
			if (scroll_index >= 0) {
				titleList.remove(titleList.get(scroll_index));
			}
			
			int henan_index = AppUtils.indexOfTitle("河南", titleList);
			if (henan_index >= 0) {
				titleList.remove(titleList.get(henan_index));
			}
		}
		
		
		newsData = new ArrayList<TopNewsInfo>();
		offLineHelper = ChannelDownloader.getInstance();
	}
	
	/**
	 * First fetch, showing the loading panel because neither refresh flag is set.
	 */
	public void initNews() {
		doSearch(false,false);
	}

	private void initHotWords() {
		int colorid = AccountUtil.getMenuBgColor(getContext());
		int textColor = AccountUtil.getMenuTextColor(getContext());
		itemDialog = new ChannelMenuDialog(getContext(), content_menu, Integer.MIN_VALUE, Integer.MIN_VALUE, titleList, new OnKeyWordsClickListener());
		itemDialog.setColors(colorid, textColor);
		// On close, restores the down arrow and tab row and clears isShowing, then runs any search
		// a menu choice has queued.
		itemDialog.setOnPopDismissListener(new IpopDismiss() {
			@Override
			public void onDismiss() {
				changeMenuDrawable(false);
				isShowing = false;
				if (needSearch) {
					needSearch = false;
					doSearch(false,false);
				}
			}
		});
		itemDialog.setTitleList(titleList, new OnKeyWordsClickListener());
		// The menu starts out hidden.
		itemDialog.dismiss();
	}
	
	/**
	 * Inverts its flag: true means the menu is opening, which shows the up arrow and "收起" and
	 * hides the tabs.
	 */
	final void changeMenuDrawable(boolean isDown) {
		if (isDown) {
			updateMenuButtonStyle(false);
		} else {
			updateMenuButtonStyle(true);
		}
		
	}
	
	/**
	 * true shows the down arrow, the channel name and the tab row; false shows the up arrow and
	 * "收起" and hides the tabs and dividers.
	 */
	private void updateMenuButtonStyle(boolean isDown) {
		if (isDown) {
			if (BaseApplication.isNightMode) {
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_down_night, null);
				btn_menu.setTextColor(AppUtils.getColor(R.color.tab_title_night));
			} else {
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_down, null);
				btn_menu.setTextColor(AppUtils.getColor(R.color.font_login_black));
			}
			btn_menu.setText(channelname);
			setRbLineVisible(View.VISIBLE);
		} else {
			if (BaseApplication.isNightMode) {
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_up_night, null);
				btn_menu.setTextColor(AppUtils.getColor(R.color.tab_title_night));
			} else {
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(null, null,arrow_up, null);
				btn_menu.setTextColor(AppUtils.getColor(R.color.font_login_black));
			}
			btn_menu.setText("收起");
			setRbLineVisible(View.GONE);
		}
	}
	
	private void setRbLineVisible(int visible) {
		rb_rank_hot.setVisibility(visible);
		rb_rank_7days.setVisibility(visible);
		rb_rank_all.setVisibility(visible);
		
		line_vertical1.setVisibility(visible);
		line_vertical2.setVisibility(visible);
		line_vertical3.setVisibility(visible);
	}
	
	/**
	 * Codes: 1 opens the menu, 3 shows results, 4 loading, 5 network failure, 6 load error; any
	 * other code does nothing.
	 */
	private void refreshView(int type) {
		switch (type) {
		// 显示搜索关键词
		case 1:
			refreshKeyWorlds(true,false);
			break;
		// 搜索关键词结束，显示搜索关键词，搜索结果
		case 3:
			refreshOnSearch(false, 4);
			refreshNewsList(true);
			break;
		// 正在搜索中
		case 4:
			refreshOnSearch(true, 4);
			refreshNewsList(false);

			break;
		// 无网络
		case 5:
			refreshOnSearch(true, 5);
			refreshNewsList(false);
			break;
		// 搜索错误
		case 6:
			refreshOnSearch(true, 6);
			refreshNewsList(false);
			break;

		}
	}

	/**
	 * 是否显示搜索关键词
	 * @param needShow
	 * @param animation
	 */
	final void refreshKeyWorlds(boolean needShow, boolean animation) {
		// Hides or opens the menu; opening sets the up-arrow style and marks isShowing.
		if (!needShow) {
			itemDialog.hide(true);
		} else {
			changeMenuDrawable(true);
			itemDialog.show(0L, new int[]{0 ,0});
			isShowing = true;
		}
	}

	private void refreshOnSearch(boolean isShow, int type) {
		// The failure cases (5 and 6) make the panel clickable for retry; loading and hiding it
		// turn the click off again.
		if (!isShow) {
			// Hiding also disables the panel so it cannot trigger a retry.
			content_onsearch.setEnabled(false);
			content_onsearch.setVisibility(View.GONE);
		} else {
			content_onsearch.setVisibility(View.VISIBLE);
			switch (type) {
			case 4:
				content_onsearch.setEnabled(false);
				// Restarts the frame animation each time the loading panel is shown.
				img_onsearch.setBackgroundResource(R.anim.frame_anim);
				AnimationDrawable anim = (AnimationDrawable) img_onsearch
						.getBackground();
				anim.start();
				text_onsearch.setText("正在加载");
				break;
			case 5:
				content_onsearch.setEnabled(true);
				img_onsearch.setBackgroundResource(R.drawable.fail_loading);
				text_onsearch.setText("网络开小差，刷新试试");
				break;
			case 6:
				content_onsearch.setEnabled(true);
				img_onsearch.setBackgroundResource(R.drawable.history_not_found);
				text_onsearch.setText("加载失败，点击重试");
				break;
			}
		}
	}

	private void refreshSearchParams(String keyWords) {
		FoundView.keyWords = keyWords;
	}

	/**
	 * Each successful result gets a new adapter over the shared newsData with the current
	 * keyWords; updateFoundAdapter later refreshes that adapter.
	 */
	private void refreshNewsList(boolean isShow) {
		if (!isShow) {
			listview_news.setVisibility(View.GONE);
		} else {
			Log.e("tag","======>"+newsData.size());
			listview_news.setVisibility(View.VISIBLE);
			adapter = new NewsRankAdapter(getContext(), newsData,
					keyWords);
			listview_news.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setAction() {
		//那些频道，点击显示/隐藏dialog
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening goes through refreshView(1); closing hides the menu and clears the flag
				// directly.
				if (!isShowing) {
					refreshView(1);
				} else {
					itemDialog.hide(true);
					isShowing = false;
				}
			}
		});
		//搜索失败，点击重试
		content_onsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSearch(false, false);
			}
		});
		// Each tab keeps the current channel, changes only currentItem and typeUrl, then fetches.
		rb_rank_hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentItem = RANK_HOT;
				typeUrl = AppUrls.realtimeRankUrl;
				doSearch(false, false);
			}
		});
		rb_rank_7days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentItem = RANK_7DAYS;
				typeUrl = AppUrls.sevenDaysRankUrl;
				doSearch(false, false);
			}
		});
		rb_rank_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentItem = RANK_ALL;
				typeUrl = AppUrls.thirtyDaysRankUrl;
				doSearch(false, false);
			}
		});
	}
	
	
	/**
	 * Pull refreshes and network-change fetches skip the loading panel, so the current list stays
	 * visible. isNetChanged reaches the callback as its isLoadMore field.
	 */
	final void doSearch(boolean isDragUpRefresh, boolean isNetChanged) {
		this.isDragUpRefresh = isDragUpRefresh;
		if (!isDragUpRefresh && !isNetChanged)
			refreshView(4);
		
		isSearch = true;
		NewsListFetcher newsListFetcher = new NewsListFetcher();
		
		// Example: realtime tab with "all" sends "toutiao"; switching to the seven-day tab with
		// "toutiao" sends "all" again.
		if (AppUrls.realtimeRankUrl.endsWith(typeUrl) && keyWords == "all") {
			keyWords = "toutiao";
		}
		if (!AppUrls.realtimeRankUrl.endsWith(typeUrl) && keyWords == "toutiao") {
			keyWords = "all";
		}
		
		newsListFetcher.fetchNewsList(getContext(), keyWords,typeUrl ,new SearchHttpResponseDispose(getContext(), isNetChanged, null));
		needDisposeSearchResult = true;			
	}

	/**
	 * Does nothing before initHotWords has created the menu.
	 */
	public void dismissDialog() {
		if (itemDialog != null) {
			itemDialog.hide(true);
		}
	}

	
	/**
	 * Every callback stops the pull-refresh spinner and clears isSearch before the
	 * needDisposeSearchResult check, so a request always ends the spinner.
	 */
	class SearchHttpResponseDispose extends DialogCallback {
		boolean isLoadMore;

		public SearchHttpResponseDispose(Context context, boolean isLoadMore, Dialog dialog) {
			super(context, dialog);
			this.isLoadMore = isLoadMore;
		}

		@Override
		public boolean OnSucess(Object object) {
			listview_news.stopRefresh();
			isSearch = false;
			if (!needDisposeSearchResult)
				return true;
			if (isDragUpRefresh)
				AppUtils.showToast("刷新成功");
			// Fills the existing list in place rather than replacing it, because newsData is the
			// list handed to each adapter.
			newsData.clear();
			newsData.addAll((List<TopNewsInfo>) object);
			refreshView(3);
			return super.OnSucess(object);
		}

		@Override
		public boolean onError(int errcode) {
			isSearch = false;
			listview_news.stopRefresh();
			if (!needDisposeSearchResult)
				return true;
			// Code 6 shows the "加载失败" panel and returns true directly; other codes show the
			// network panel and use DialogCallback.onError's result.
			if (errcode == 6) {
				refreshView(6);
			} else {
				refreshView(5);
				return super.onError(errcode);
			}
			return true;
		}

		@Override
		public boolean onNotWorkError() {
			isSearch = false;
			listview_news.stopRefresh();
			if (!needDisposeSearchResult)
				return true;
			refreshView(5);
			return super.onNotWorkError();
		}
	}
	
	class OnKeyWordsClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			needSearch = true;
			// The clicked menu item must carry its TitleInfo as the view tag. This records
			// keyWords and channelname and sets needSearch; the menu's dismiss listener then fetches.
			TitleInfo title = (TitleInfo) v.getTag();
			keyWords = title.getType();
			channelname = title.getName();
			title.getName();
			refreshSearchParams(keyWords);
			Log.e("tag","========>"+keyWords);
			// Logs the chosen channel type under "newsRankPageItemSelect" before the menu closes.
			ReportHelper.report("newsRankPageItemSelect", keyWords);
			itemDialog.hide(true);
		}
	}
	
	/**
	 * 顶部刷新
	 */
	class PullRefreshListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// The true flag skips the loading panel and makes a successful reply show the "刷新成功"
			// toast.
			doSearch(true,false);
		}

		/**
		 * Left empty because pull-up loading is disabled in initView.
		 */
		@Override
		public void onLoadMore() {

		}

	}
	
}
