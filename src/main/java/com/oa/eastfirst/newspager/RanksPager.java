/*
 * Ranking page. initData hides the base title bar, creates a RanksView and adds it to the content
 * frame on the first call, then reloads the view's data and night look on every call.
 * refreshNightMode reapplies the night look only once the view exists.
 */
package com.oa.eastfirst.newspager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.view.RanksView;

/**
 * 排行 页面
 * 
 */
public class RanksPager extends BasePager {

	private Activity activity;

	public RanksPager(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	private RanksView ranksView;

	@SuppressLint("ResourceAsColor")
	@Override
	public void initData() {
		rl_title.setVisibility(View.GONE);
		
		// Creating and calling init() only once keeps repeated initData calls from stacking
		// duplicate views in the content frame.
		if(ranksView == null){
			ranksView = new RanksView(activity);
	        fl_content.addView(ranksView);
	        ranksView.init();
		}
		ranksView.initData();
		ranksView.updateNightView();
		
	}
	
	public RanksView getRanksView(){
		return ranksView;
	}
	
	public void refreshNightMode(){
		if (ranksView!=null) {
			ranksView.updateNightView();
		}
	}
	
}
