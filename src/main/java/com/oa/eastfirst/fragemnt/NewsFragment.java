/*
 * Defines the contract for a secondary news list fragment: list data, refresh and load-more hooks,
 * access to adapter and list view, channel identity and night-mode updates, with empty default
 * bodies for the loading-page callbacks. On detach it clears the support Fragment's child fragment
 * manager through reflection.
 */
package com.oa.eastfirst.fragemnt;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.oa.eastfirst.base.BaseFragment;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.ui.widget.LoadingPage;
import com.oa.eastfirst.ui.widget.RefreshListview;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 二级新闻列表fragment
 */
public abstract class NewsFragment extends BaseFragment {

	/**
	 * 设置新闻列表数据
	 */
	public abstract void setNewsList(List topNewsInfo);

	/**
	 * 读取fragment参数
	 */
	public void initArguments() {
		
	}

	@Override
	public View onSuccessedView() {
		// Default gives no content view; subclasses override it to build their list.
		return null;
	}

	@Override
	public LoadingPage.ResultState onLoad(String lastRowkey) {
		// Default returns no load result; subclasses report the real state.
		return null;
	}

	@Override
	public void onRefresh() {

	}

	public abstract void onLoadMore(int index);

	public abstract boolean isRefreshing();

	public abstract BaseAdapter getAdapter();

	public abstract RefreshListview getListView();

	@Override
	public void refreshListView() {

	}

	public abstract String getTitleName();

	public abstract String getChannelId();

	public abstract void refreshNightMode();

	public abstract void setNewsPager(NewsPager host);

	/**
	 * 通过反射清空mChildFragmentManager
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reads the support library's private mChildFragmentManager field and sets it to null
			// on detach; any reflection failure, such as a missing field, is printed and ignored.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
