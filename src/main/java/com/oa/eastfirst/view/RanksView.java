/*
 * Hosts two ranking pages behind a two-button radio header and shows one of them at a time in a
 * frame. Each constructor only inflates the layout, so init() must be called before anything else:
 * it looks up the child views that updateNightView and the click handlers use. Header clicks flip
 * ishotranksselected and swap the frame's single child between a FoundView and a UserRankView,
 * each created on first use and reused on later switches. Night-mode styling is applied to the
 * header and passed on to whichever pages exist.
 */
package com.oa.eastfirst.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ReportHelper;

public class RanksView extends LinearLayout {

	private LinearLayout ll_content_top;
	private RadioGroup rg_content_top;
	private RadioButton rb_top_hotrank, rb_top_userrank;
	private FrameLayout fl_content;
	private FoundView mHotRanksPage;
	private UserRankView mUserRankView;
	/**
	 * Tracks which page the frame shows. It starts true to match the hot page that initView
	 * selects, so a first tap on the hot button does nothing.
	 */
	boolean ishotranksselected = true;
	private Context context;

	public RanksView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_ranks, this, true);

	}

	@SuppressLint("NewApi")
	public RanksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_ranks, this, true);
	}

	public RanksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_ranks, this, true);
	}

	/**
	 * Order matters: initView must run before setAction, which attaches listeners to the buttons
	 * initView looks up.
	 */
	public void init() {
		initData();
		initView();
		setAction();
	}

	public void initView() {
		ll_content_top = (LinearLayout) findViewById(R.id.ll_content_top);
		rg_content_top = (RadioGroup) findViewById(R.id.rg_content_top);
		rb_top_hotrank = (RadioButton) findViewById(R.id.rb_top_hotrank);
		rb_top_userrank = (RadioButton) findViewById(R.id.rb_top_userrank);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		// Checks the hot button and loads its page directly, because setChecked does not go
		// through the click listeners that normally switch pages.
		rb_top_hotrank.setChecked(true);
		selectHotRanks();
		updateNightView();
	}

	public void updateNightView() {
		if (BaseApplication.isNightMode) {
			ll_content_top.setBackgroundResource(R.color.main_red_night);
			rg_content_top.setBackgroundResource(R.drawable.bg_ranks_btn_sharp_night);
			rb_top_hotrank.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.ranks_top_button_bg_selector_night));
			rb_top_userrank.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.ranks_top_button_bg_selector_night));
			rb_top_hotrank.setTextColor(AppUtils.getColorStateList(R.drawable.ranks_top_button_text_selector_night));
			rb_top_userrank.setTextColor(AppUtils.getColorStateList(R.drawable.ranks_top_button_text_selector_night));
		} else {
			ll_content_top.setBackgroundResource(R.color.main_red_day);
			rg_content_top.setBackgroundResource(R.drawable.bg_ranks_btn_sharp);
			rb_top_hotrank.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.ranks_top_button_bg_selector));
			rb_top_userrank.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.ranks_top_button_bg_selector));
			rb_top_hotrank.setTextColor(AppUtils.getColorStateList(R.drawable.ranks_top_button_text_selector));
			rb_top_userrank.setTextColor(AppUtils.getColorStateList(R.drawable.ranks_top_button_text_selector));
		}
		// Pages are created only when first selected, so either may still be null here.
		if (mHotRanksPage != null) {
			mHotRanksPage.updateNightView();
		}
		if (mUserRankView != null) {
			mUserRankView.updateNightView();
		}
	}

	public void initData() {

	}

	private void setAction() {
		rb_top_hotrank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on a real change, so tapping the button that is already selected does
				// not reload its page.
				if (!ishotranksselected) {
					ishotranksselected = true;
					selectHotRanks();
				}
			}
		});
		rb_top_userrank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ishotranksselected) {
					ishotranksselected = false;
					selectUserRanks();
				}
			}
		});
	}

	/**
	 * Any dialog open on either page is dismissed and the frame is emptied first, so the frame
	 * holds exactly one page. Unlike the user page, the hot page gets init() and initNews() on
	 * every selection, not only when it is created.
	 */
	protected void selectHotRanks() {
		ReportHelper.report("hotNewsRankPageShow", null);
		hideDialog();
		fl_content.removeAllViews();
		if (mHotRanksPage == null) {
			mHotRanksPage = new FoundView(context);
		}
		fl_content.addView(mHotRanksPage);
		mHotRanksPage.init();
		mHotRanksPage.initNews();
		mHotRanksPage.updateNightView();
	}

	protected void selectUserRanks() {
		ReportHelper.report("userRankPageShow", null);
		hideDialog();
		fl_content.removeAllViews();
		if (mUserRankView == null) {
			mUserRankView = new UserRankView(context);
			mUserRankView.init();
		}
		mUserRankView.initNews();
		fl_content.addView(mUserRankView);
		mUserRankView.updateNightView();
	}
	
	/**
	 * Dismisses at most one dialog: if the hot page reports one showing, the user page is not
	 * checked.
	 */
	public void hideDialog(){
		if (mHotRanksPage!=null&&mHotRanksPage.isShowing) {
			mHotRanksPage.dismissDialog();
		}else if (mUserRankView!=null&&mUserRankView.isShowing) {
			mUserRankView.dismissDialog();
		}
	}
}
