/*
 * Search page. initData hides the base title bar and adds one SearchView to the content frame on
 * first use. On every call it then hands that view the news pager's user and other channel lists,
 * refreshes its night look and hot words, and hides its title-bar left button.
 */
package com.oa.eastfirst.newspager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.view.SearchView;

import java.util.ArrayList;

/**
 * 搜索 页面
 * 
 */
public class SearchPager extends BasePager {

	private Activity activity;

	public SearchPager(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private SearchView searchView;
	private ArrayList<TitleInfo> titles;
	private ArrayList<TitleInfo> otherTitles;

	@SuppressLint("ResourceAsColor")
	@Override
	public void initData() {
		Log.e("tag", "initDAta===========>+searchPage");
		rl_title.setVisibility(View.GONE);

		if (searchView == null) {

			searchView = new SearchView(activity);
			fl_content.addView(searchView);
		}

		// The activity must be a MainActivity, or this cast throws a ClassCastException.
		NewsPager newsPager = ((MainActivity) activity).getNewsPager();
		titles = newsPager.getUserTitles();
		otherTitles = newsPager.getOtherTitles();

		// The channel lists are fetched again on each initData, so the view is re-initialized with
		// whatever lists the news pager returns at that moment.
		searchView.init(0, 0, titles,otherTitles);

		searchView.updateNightView();
		
		searchView.initHotWords();
		
		searchView.imgbtn_titlebar_left.setVisibility(View.GONE);

	}

	public void refreshNightMode(){
		if (searchView!=null) {
			searchView.updateNightView();
		}
	}


}
