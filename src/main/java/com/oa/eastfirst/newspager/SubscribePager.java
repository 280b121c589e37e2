/*
 * Subscription page. initData hides the base title bar, adds one subscribe view to the content
 * frame on first use, then re-initializes it with the news pager's user and other channel lists
 * and refreshes its night look. updateSubscribe and refreshNightMode do nothing until that view
 * exists.
 */
package com.oa.eastfirst.newspager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.view.SubScribtView;

import java.util.ArrayList;

/**
 * 订阅 页面
 * 
 */
public class SubscribePager extends BasePager {

	private Activity activity;

	public SubscribePager(Activity activity) {
		super(activity);
		this.activity = activity;
	}
		private SubScribtView subscribeView;
		private ArrayList<TitleInfo> titles;
		private ArrayList<TitleInfo> otherTitles;
		@SuppressLint("ResourceAsColor")
		@Override
		public void initData() {
			rl_title.setVisibility(View.GONE);
			// Only the first call creates and adds the view, so later calls reuse it instead of
			// adding another child.
			if (subscribeView == null) {
				subscribeView = new SubScribtView(activity);
				fl_content.addView(subscribeView);
			}
			// The activity must be a MainActivity for this cast; the lists are re-read on every
			// call.
			NewsPager newsPager = ((MainActivity)activity).getNewsPager();
			titles = newsPager.getUserTitles();
			otherTitles = newsPager.getOtherTitles();
			subscribeView.init(titles,otherTitles);
			subscribeView.updateNightView();
		}
		
		/**
		 * Safe to call before initData: with no view yet it returns without doing anything.
		 */
		public void updateSubscribe(){
			if (subscribeView != null) {
				subscribeView.update();
			}
		}
	
	public void refreshNightMode(){
		if (subscribeView!=null) {
			subscribeView.updateNightView();
		}
	}
	public SubScribtView getSubscribeView(){
		return subscribeView;
	}
	
	

}
