/*
 * Sets the layout sizes of the sign panel's day row after its cells exist, reaching the row
 * through panel.signContainer when the task runs.
 */
package com.oa.eastfirst.sign;

import android.view.View;
import android.view.ViewGroup;

/**
 * Posted on the day row once its cells are added. The last (gift) cell is a size x size square,
 * larger than the small day cells, so the row is made at least that tall and the cell is given
 * its full size again; otherwise the row's own height would clip it.
 */
class LargeItemLayoutRunnable implements Runnable {
	final SignPanel panel;
	final int size;

	LargeItemLayoutRunnable(SignPanel panel, int size) {
		this.panel = panel;
		this.size = size;
	}

	@Override
	public void run() {
		// The day row is the first child of the sign container; its last cell is the large one.
		ViewGroup dayItems = (ViewGroup) panel.signContainer.getChildAt(0);
		ViewGroup.LayoutParams rowParams = dayItems.getLayoutParams();
		// The row only grows: with size 120, a 90-tall row becomes 120, while a 150-tall row keeps
		// its height.
		if (rowParams.height < size) {
			rowParams.height = size;
			dayItems.setLayoutParams(rowParams);
		}
		// Requires the row to hold at least one cell, because the last child is taken without any
		// check.
		View largeItem = dayItems.getChildAt(dayItems.getChildCount() - 1);
		ViewGroup.LayoutParams params = largeItem.getLayoutParams();
		params.width = size;
		params.height = size;
		largeItem.setLayoutParams(params);
	}
}
