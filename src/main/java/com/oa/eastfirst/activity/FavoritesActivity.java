/*
 * Lists the user's saved favorites and lets them select and delete entries. Items are fetched
 * through FavoritesManager into favoriteItems, a list shared with the adapter, which
 * FavoritesLoadCallback refills before calling setEditMode(0). setEditMode is an integer switch: 0
 * normal view, 1 enter editing with nothing selected, 2 select all, 3 delete the selection.
 * updateDeleteButton recolors the delete button from the selection. A delete passes the selected
 * items to FavoritesManager.saveFavorites, and on success the list is reloaded and the mode reset.
 * Pull-to-refresh is allowed only while online and not editing.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.adapter.FavoritesAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseXINActivity;
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.pulltorefresh.XListView;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.FavoritesManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
  类描述: 收藏Activity   继承自BaseXINActivity 
 ******************************************************************************/

public class FavoritesActivity extends BaseXINActivity {
	TextView titleText, editButton, deleteButton, searchText;
    ImageView backButton;
	private FavoritesAdapter favoritesAdapter;
	private XListView listView;
    View optionLayout, emptyView;
	View selectAllButton;

    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<FavoritesItem> favoriteItems = new ArrayList<FavoritesItem>();
	/**
	 * Both flags are recomputed from the items by updateDeleteButton.
	 */
	boolean hasSelection = false, allSelected = false;

    /**
     * Last mode passed to setEditMode; 0 means not editing, and canPullRefresh reads it.
     */
    int editMode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaseApplication.isNightMode) {
			setTheme(R.style.night_favorites);
		} else {
			setTheme(R.style.day_favorites);
		}
		setContentView(R.layout.activity_favorites);
		AppUtils.setActivity(this);
        initTitleBar(); // 初始化标题栏
        initViews(); // 初始化控件
        // false means no pull refresh, so FavoritesLoadCallback stays silent on success or
        // failure.
        loadFavorites(false);

		bindClickListeners();
	}

	/*******************************************************************************
	  作用是初始化标题栏的控件 
	 ******************************************************************************/
    private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.text_titlebar_title);
		backButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
        titleText.setText(getResources().getString(
                R.string.left_drawer_item_favorite));

        editButton = (TextView) findViewById(R.id.text_titlebar_right);
		editButton.setVisibility(View.VISIBLE);
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(new FavoritesBackClickListener(this));
		editButton.setOnClickListener(new FavoritesEditClickListener(this));
		selectAllButton.setOnClickListener(new FavoritesSelectAllListener(this));
		deleteButton.setOnClickListener(new FavoritesDeleteListener(this));
	}

	/**
	 * allSelected starts true and is cleared by any unselected item, e.g. 3 items with one
	 * selected gives hasSelection true and allSelected false; an empty list leaves allSelected
	 * true and the button gray.
	 */
	public void updateDeleteButton() {
		hasSelection = false;
		allSelected = true;
		for (FavoritesItem info : favoriteItems) {
			Log.e("tag", "info===>" + info.isSelected());
			if (info.isSelected()) {
				hasSelection = true;
			} else {
				allSelected = false;
			}
		}
		if (hasSelection) {
			if (BaseApplication.isNightMode) {
				deleteButton.setTextColor(getResources().getColor(R.color.blue_night));
			} else {
				deleteButton.setTextColor(getResources().getColor(R.color.btn_msg_red));
			}
		} else {
			deleteButton.setTextColor(getResources().getColor(R.color.btn_msg_gray));
		}
	}

	@Override
	public void onResume() {
		BaseApplication.currentActivity = this;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * Pull-to-refresh needs a logged-in account and normal mode; setEditMode re-evaluates this
     * each time the mode changes.
     */
    public boolean canPullRefresh() {
        return AccountManager.getInstance(this).isOnLine()
                && editMode == 0;
    }

	/*******************************************************************************
	  初始化控件列表等等 
	 ******************************************************************************/
	public void initViews() {

        optionLayout = findViewById(R.id.layout_option);
        selectAllButton = findViewById(R.id.btn_selectall);
        deleteButton = (TextView) findViewById(R.id.btn_del);

        emptyView = findViewById(R.id.content_onsearch);
        searchText = (TextView) findViewById(R.id.text_onsearch);

        listView = (XListView) findViewById(R.id.listview);
        // Evaluated before editMode is set; setEditMode(0) below evaluates it again.
        listView.setPullRefreshEnable(canPullRefresh());
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new PullRefreshListener());

        favoritesAdapter = new FavoritesAdapter(this, favoriteItems);
        listView.setAdapter(favoritesAdapter);

        setEditMode(0);

	}

	/*******************************************************************************
	  设置编辑状态
	 ******************************************************************************/
	void setEditMode(int nEditmode) {
		editMode = nEditmode;
		listView.setPullRefreshEnable(canPullRefresh());
        if (nEditmode == 0) {
			optionLayout.setVisibility(View.GONE);
			// Leaving edit mode with no items hides and disables the edit button and shows the
			// empty view instead.
			if (favoriteItems == null || favoriteItems.size() == 0) {
				editButton.setVisibility(View.INVISIBLE);
				editButton.setEnabled(false);

				emptyView.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.VISIBLE);
				editButton.setEnabled(true);

				emptyView.setVisibility(View.GONE);

			}
			// Returning to normal mode drops every selection, so a later edit starts clean.
			for (int i = 0; i < favoriteItems.size(); i++) {
				favoriteItems.get(i).setSelected(false);
			}
            favoritesAdapter.setEditMode(nEditmode, favoriteItems);

        } else if (nEditmode == 3) { // 确认删除
			deleteSelected();

        } else {
            // Mode 2 only marks every item selected and leaves the option bar as it is; mode 1
            // shows the bar and clears selections; any other value is passed straight to the
            // adapter.
            if (nEditmode == 2) { // 全选
                for (int i = 0; i < favoriteItems.size(); i++) {
                    favoriteItems.get(i).setSelected(true);
                }
            }
            if (nEditmode == 1) { // 进入编辑，全部取消选中
                optionLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < favoriteItems.size(); i++) {
                    favoriteItems.get(i).setSelected(false);
                }
            }
            favoritesAdapter.setEditMode(nEditmode, favoriteItems);
        }
	}

	/**
	 * Collects the selected items and passes them to saveFavorites with DeleteCallback; an empty
	 * selection still issues the call.
	 */
	private void deleteSelected() {
		List<FavoritesItem> deleteItems = new ArrayList<FavoritesItem>();
		for (int i = 0; i < favoriteItems.size(); i++) {
			FavoritesItem info = favoriteItems.get(i);
			if (info.isSelected()) {
				deleteItems.add(info);
			}
		}
		FavoritesManager.getInstance().saveFavorites(deleteItems,
				new DeleteCallback(this, null));
	}

	// 收到 -11 通知时重建Activity
	@Override
    protected void update(Object observerable) {
        super.update(observerable);
		// The observed value must be an Integer; any other type fails the cast.
		int param = (Integer) observerable;
		if (param == -11) {
            recreate();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child activity triggers a full reload, whatever the request or result
        // code.
        reloadFavorites();
    }

	/**
	 * Clears the items at once, so the list is empty until the fetch callback refills it; no
	 * result toast is shown.
	 */
	private void reloadFavorites() {
		favoriteItems.clear();
		FavoritesManager.getInstance().fetchFavorites(false,
				new FavoritesLoadCallback(this, false, false, null));
	}

	/**
	 * The pull flag doubles as showResult, so only a pull-driven load stops the refresh spinner
	 * and shows a toast.
	 */
	private void loadFavorites(boolean pullRefresh) {
		FavoritesManager.getInstance().fetchFavorites(pullRefresh,
				new FavoritesLoadCallback(this, pullRefresh, pullRefresh, null));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	class PullRefreshListener implements XListView.IXListViewListener {

		@Override
        public void onRefresh() {
			loadFavorites(true);
        }

		/**
		 * Left empty; pull-to-load is disabled in initViews.
		 */
		@Override
        public void onLoadMore() {
        }
	}

	class DeleteCallback extends DialogCallback {
		public DeleteCallback(Context context, Dialog dialog) {
			super(context, dialog);
		}

		@Override
		public boolean onError(int networkState) {
			return super.onError(networkState);
		}

		@Override
		public boolean OnSucess(Object result) {
			Boolean modelstate = (Boolean) result;
			if (modelstate) {
				editButton.setText("编辑");
				optionLayout.setVisibility(View.GONE);

				if (favoriteItems == null || favoriteItems.size() == 0) {
					editButton.setVisibility(View.INVISIBLE);
					editButton.setEnabled(false);

					emptyView.setVisibility(View.VISIBLE);
				} else {
					editButton.setVisibility(View.VISIBLE);
					editButton.setEnabled(true);

					emptyView.setVisibility(View.GONE);
				}
				// reloadFavorites empties the list first, so updateDeleteButton turns the button
				// gray and setEditMode(0) hides the edit button until the reload's callback calls
				// setEditMode(0) with the new items.
				hasSelection = false;
				reloadFavorites();
				updateDeleteButton();
                setEditMode(0);
				MToast.showToast(context, "删除成功", Toast.LENGTH_SHORT);
			} else {
				MToast.showToast(context, "删除失败", Toast.LENGTH_SHORT);
			}
			return true;
		}
	}

	class FavoritesLoadCallback extends DialogCallback {
		/**
		 * showResult decides whether the load stops the refresh spinner and shows a toast.
		 */
		boolean pullRefresh, showResult;

		public FavoritesLoadCallback(Context context, boolean isRefresh,
				boolean showResult, Dialog dialog) {
			super(context, dialog);
			this.pullRefresh = isRefresh;
			this.showResult = showResult;

		}

		@Override
		public boolean onError(int networkState) {
            if (showResult) {
				listView.stopRefresh();
				MToast.showToast(FavoritesActivity.this, "更新失败",
						Toast.LENGTH_SHORT);
            }
			return super.onError(networkState);
		}

		@Override
		public boolean onNotWorkError() {
            if (showResult) {
				listView.stopRefresh();
				MToast.showToast(FavoritesActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_SHORT);
            }
			return super.onNotWorkError();
		}

		@Override
		public boolean OnSucess(Object result) {
			List<FavoritesItem> list = (List<FavoritesItem>) result;
			// A null result leaves the current items and mode untouched; super.OnSucess is still
			// called.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Log.e("onsucess", list.get(i).getTopNewsInfo().getTopic());
				}
				favoriteItems.clear();
				favoriteItems.addAll(list);
                if (showResult) {
					listView.stopRefresh();
					MToast.showToast(FavoritesActivity.this, "更新成功",
							Toast.LENGTH_SHORT);
                }
                setEditMode(0);
            }
			return super.OnSucess(result);
		}

	}

}
