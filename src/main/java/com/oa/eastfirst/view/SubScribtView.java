/*
 * Shows a two-pane subscription browser: a category list on the left and, for the selected
 * category, a list of catalogs on the right. init() stores the caller's channel lists, builds both
 * adapters over lists that are later filled in place, and requests the categories while a loading
 * panel is shown. A successful response fills the categories, hands the category-to-catalog map to
 * SubscribeManager, selects the first category and loads its catalogs through that manager.
 * Failures switch the panel to a tappable retry state. Tapping a catalog opens SubScribtActivity
 * for a result, passing the adapter's current subscribed and removed titles.
 */
package com.oa.eastfirst.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.SubscribeCatalogRequest;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.activity.SubScribtActivity;
import com.oa.eastfirst.adapter.CategoryAdapter;
import com.oa.eastfirst.adapter.SubscribtCatalogAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.SubCatagoryAndCatalogtInfo;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.helper.SubscribeManager;

import java.util.ArrayList;
import java.util.List;

public class SubScribtView extends LinearLayout {
	View rootView;
	TextView text_titlebar_title;
	TextView titleBar;
	ListView list_menu, list_content;
	CategoryAdapter catagoryAdapter;
	List<TitleInfo> catagoryData;
	List<SubscribtCatalogInfo> catalogData;
	View content_list;
	View content_onsearch;
	View spline;
	ImageView img_onsearch;
	TextView text_onsearch;
	private SubscribtCatalogAdapter catalogAdapter;
	private ArrayList<TitleInfo> userChannelList;
	private ArrayList<TitleInfo> otherChannelList;
	/**
	 * refreshView code that only refreshes the catalog list, kept apart from the status codes 3 to
	 * 6.
	 */
	public static final int CATALOG = 0X7;
	public SubScribtView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_subscribt, this, true);
	}

	public SubScribtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_subscribt, this, true);
	}

	public SubScribtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_subscribt, this, true);
	}

	/**
	 * Call once after construction. initData has to come before initView, because the adapters are
	 * built over the lists it creates.
	 */
	public void init(ArrayList<TitleInfo> userChannelList, ArrayList<TitleInfo> otherChannelList) {
		this.userChannelList = userChannelList;
		this.otherChannelList = otherChannelList;
		initData();
		initView();
		setAction();
		initCatagoryData();

	}

	private void initData() {
		catagoryData = new ArrayList<TitleInfo>();
		catalogData = new ArrayList<SubscribtCatalogInfo>();
	}

	private void initView() {
		text_titlebar_title = (TextView) findViewById(R.id.text_titlebar_title);
		content_list = findViewById(R.id.content_list);
		content_onsearch = findViewById(R.id.content_onsearch);
		img_onsearch = (ImageView) findViewById(R.id.img_onsearch);
		text_onsearch = (TextView) findViewById(R.id.text_onsearch);
		rootView = findViewById(R.id.root_view);
		titleBar = (TextView) findViewById(R.id.text_titlebar_title);
		list_menu = (ListView) findViewById(R.id.list_menu);
		list_content = (ListView) findViewById(R.id.list_content);

		catagoryAdapter = new CategoryAdapter(getContext(), catagoryData);
		catagoryAdapter.setItemClickListener(new OnCatagoryItemClickListener());
		list_menu.setAdapter(catagoryAdapter);
		spline = findViewById(R.id.spline);

		catalogAdapter = new SubscribtCatalogAdapter(getContext(), catalogData, userChannelList, otherChannelList);
		catalogAdapter.setOnActionListener(new OnCatalogItemClickListener());
		list_content.setAdapter(catalogAdapter);
	}

	/**
	 * The status panel doubles as the retry button. It is enabled by the network-failure state and
	 * disabled while loading or hidden, so taps during a load do not start a second request.
	 */
	private void setAction() {
		content_onsearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initCatagoryData();
				Log.e("tag", "onLoading=====>");
			}
		});
	}

	/**
	 * Reloads the current category's catalogs through SubscribeManager and keeps the list's scroll
	 * position.
	 */
	public void update() {
		getCatalogByType(false);
	}

	final void initCatagoryData() {

		// Shows the loading animation and hides the lists before the request goes out; the
		// response callback replaces this state.
		refreshView(4, false);

		new SubscribeCatalogRequest().requestSubscribeCatalog(getContext(),
				1, new GetCataGoryHttpResponseDispose(getContext(), null));

	}

	/**
	 * Maps a state code to panel and list visibility. 3 hides the status panel and shows the
	 * lists; 4 and 5 show the panel in its loading or failure look and hide the lists. CATALOG
	 * only refreshes the catalog adapter, scrolling to the top when isReset is true.
	 */
	private void refreshView(int what, boolean isReset) {
		switch (what) {
		// load done
		case 3:
			refreshOnSearch(false, 4);
			refreshKeyWorlds(true, false);
			break;
		// loading
		case 4:
			refreshOnSearch(true, 4);
			refreshKeyWorlds(false, false);
			break;
		// load failed
		case 5:
			refreshOnSearch(true, 5);
			refreshKeyWorlds(false, false);
			break;
		// load failed, retry
		case 6:
			refreshOnSearch(true, 6);
			refreshKeyWorlds(false, false);
		case CATALOG:
			refreshCatalog(isReset);
			break;
		default:
			break;
		}
	}

	private void refreshOnSearch(boolean isShow, int type) {
		// A hidden panel is also disabled so it cannot take a click.
		if (!isShow) {
			content_onsearch.setEnabled(false);
			content_onsearch.setVisibility(View.GONE);
		} else {
			content_onsearch.setVisibility(View.VISIBLE);
			switch (type) {
			case 4:
				content_onsearch.setEnabled(false);
				// The cast on the next line requires frame_anim to inflate to an
				// AnimationDrawable, and the animation has to be started explicitly.
				img_onsearch.setBackgroundResource(R.anim.frame_anim);
				((AnimationDrawable) img_onsearch.getBackground()).start();
				text_onsearch.setText("正在加载");
				break;
			case 5:
				// 网络不给力,点击刷新
				content_onsearch.setEnabled(true);
				img_onsearch.setBackgroundResource(R.drawable.fail_loading);
				text_onsearch.setText("网络开小差，刷新试试");
				break;
			case 6:
				img_onsearch.setBackgroundResource(R.drawable.history_not_found);
				text_onsearch.setText("加载失败，点击重试");
			}
		}
	}

	/**
	 * Refills the same list object that was given to catalogAdapter in initView instead of
	 * assigning a new one, then notifies the adapter through refreshView. It passes the current
	 * userChannelList and otherChannelList fields, so values set through the setters take effect
	 * here.
	 */
	private void getCatalogByType(boolean isReset) {
		catalogData.clear();
		catalogData.addAll(SubscribeManager.getInstance().loadCatalogs(getContext(),curCatagory,userChannelList,otherChannelList));
		refreshView(CATALOG, isReset);
	}

	private void refreshCatalog(boolean isReset) {
		catalogAdapter.notifyDataSetChanged();
		if (isReset) {
			list_content.setSelection(0);
		}
	}

	private void refreshKeyWorlds(boolean isShow, boolean isAnimation) {
		if (!isShow) {
			content_list.setVisibility(GONE);
		} else {
			content_list.setVisibility(View.VISIBLE);
			catagoryAdapter.notifyDataSetChanged();
		}
	}

	class GetCataGoryHttpResponseDispose extends DialogCallback {

		public GetCataGoryHttpResponseDispose(Context context, Dialog dialog) {
			super(context, dialog);
		}

		@Override
		public boolean OnSucess(Object t) {
			SubCatagoryAndCatalogtInfo info = (SubCatagoryAndCatalogtInfo) t;
			catagoryData.clear();
			catagoryData.addAll(info.getCatagoryList());
			// The map is stored before getCatalogByType asks SubscribeManager for the current
			// category's catalogs.
			SubscribeManager.getInstance().setCatalogMap(
					info.getCatagoryAndcatalogMap());
			// The first category becomes current. This relies on the response holding at least one
			// category, because get(0) throws on an empty list.
			curCatagory = catagoryData.get(0);
			getCatalogByType(true);
			// The load-done state comes last: the catalog list is already filled, so the lists
			// become visible with data.
			refreshView(3, false);
			return super.OnSucess();
		}

		@Override
		public boolean onNotWorkError() {
			// Network errors and server errors both show the same retryable failure panel.
			refreshView(5, false);
			return super.onNotWorkError();
		}

		@Override
		public boolean onError(int errorCode) {
			refreshView(5, false);
			return super.onError(errorCode);
		}
	}

	/**
	 * The category whose catalogs are listed; null until the first successful response or a
	 * category tap.
	 */
	TitleInfo curCatagory = null;

	class OnCatagoryItemClickListener implements com.oa.eastfirst.view.OnClickListener {
		@Override
		public void onClick(View v, Object result) {
			// Selecting a category reloads its catalogs and scrolls the catalog list back to the
			// top.
			curCatagory = (TitleInfo) result;
			getCatalogByType(true);
		}
	}
	class OnCatalogItemClickListener implements com.oa.eastfirst.view.OnClickListener{
		@Override
		public void onClick(View v, Object result) {
			SubscribtCatalogInfo subinfo = (SubscribtCatalogInfo) result;
			// 点击跳转到二级界面
			Intent intent = new Intent();
			intent.putExtra("key", subinfo.getTitle());
			intent.putExtra("issub", subinfo.getIsSubscribt());
			intent.putExtra("img", subinfo.getImg());
			intent.putExtra("isSearch", subinfo.getIsSearch());
			intent.putExtra("maintype", subinfo.getMaintype());
			intent.putExtra("from", 2);
			intent.setClass(getContext(), SubScribtActivity.class);
			
			Bundle bundle = new Bundle();
			// Passes the adapter's current subscribed and removed titles as serializable extras,
			// alongside the catalog fields above and from fixed at 2.
			bundle.putSerializable("userChannelList", catalogAdapter.getSubscribedTitles());
			bundle.putSerializable("otherChannelList", catalogAdapter.getRemovedTitles());
			// getContext() must be a FragmentActivity or the cast throws; request code 100 is what
			// that activity receives back in onActivityResult.
			intent.putExtras(bundle);
			((FragmentActivity) getContext()).startActivityForResult(intent, 100);
		}
	}

	/**
	 * Requires init() to have run, since every view field is read here. Notifying both adapters at
	 * the end redraws their rows under the new mode.
	 */
	public void updateNightView() {
		if (BaseApplication.isNightMode) {

			rootView.setBackgroundResource(R.color.bg_news_night);
			titleBar.setBackgroundResource(R.color.night_bg);
			list_menu.setBackgroundResource(R.color.sub_catagory_night);
			list_content.setDivider(new ColorDrawable(getContext()
					.getResources().getColor(R.color.mine_line_night)));
			// ListView.setDivider takes the divider height from the drawable's intrinsic height,
			// which a ColorDrawable does not have. The height is therefore set to 1 pixel after
			// each call.
			list_content.setDividerHeight(1);
			spline.setBackgroundResource(R.color.mine_line_night);
			text_titlebar_title.setTextColor(getContext().getResources()
					.getColor(R.color.item_title_disabled));

		} else {
			list_menu.setBackgroundResource(R.color.sub_catagory_day);
			rootView.setBackgroundResource(R.color.bg_news_day);
			titleBar.setBackgroundResource(R.color.bg_titlebar);

			list_content.setDivider(new ColorDrawable(getContext()
					.getResources().getColor(R.color.mine_line_day)));
			list_content.setDividerHeight(1);

			spline.setBackgroundResource(R.color.mine_line_day);
			text_titlebar_title.setTextColor(getContext().getResources()
					.getColor(R.color.white));
		}
		catalogAdapter.notifyDataSetChanged();
		catagoryAdapter.notifyDataSetChanged();

	}

	public SubscribtCatalogAdapter getCatalogAdapter() {
		return catalogAdapter;
	}

	public void setCatalogAdapter(SubscribtCatalogAdapter catalogAdapter) {
		this.catalogAdapter = catalogAdapter;
	}

	public ArrayList<TitleInfo> getUserChannelList() {
		return userChannelList;
	}

	/**
	 * Changes which list getCatalogByType passes to SubscribeManager. catalogAdapter keeps the
	 * list it was built with at init time and is not rebuilt.
	 */
	public void setUserChannelList(ArrayList<TitleInfo> userChannelList) {
		this.userChannelList = userChannelList;
	}

	public ArrayList<TitleInfo> getOtherChannelList() {
		return otherChannelList;
	}

	public void setOtherChannelList(ArrayList<TitleInfo> otherChannelList) {
		this.otherChannelList = otherChannelList;
	}


}
