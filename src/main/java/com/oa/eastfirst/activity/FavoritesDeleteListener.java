/*
 * Delete button handler: it reads the activity's hasSelection and allSelected flags, reports which
 * kind of delete happened, and hands the rest to FavoritesActivity.setEditMode(3).
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

/**
 * 删除按钮点击事件
 */
class FavoritesDeleteListener implements View.OnClickListener {

	final FavoritesActivity activity;

	FavoritesDeleteListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Ignored when nothing is selected. The report records only whether all items were chosen
	 * before mode 3.
	 */
	@Override
	public void onClick(View v) {
		if (activity.hasSelection) {
			if (activity.allSelected) {
				// The report key is the same in both branches; only the second value differs.
				ReportHelper.report("feveratePageEditBtn",
						"deleteAll");
			} else {
				ReportHelper.report("feveratePageEditBtn",
						"notDeleteAll");
			}
			activity.setEditMode(3);
		}
	}

}
