/*
 * Handles a tap on a category row: it marks the row's position as selected, redraws the adapter so
 * the highlight moves, then passes the view and TitleInfo to the adapter's item listener.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import com.oa.eastfirst.domain.TitleInfo;

class CategoryClickListener implements View.OnClickListener {

    final int position;

    final TitleInfo info;

    final CategoryAdapter adapter;

    CategoryClickListener(CategoryAdapter adapter, int position, TitleInfo info) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        adapter.itemClickListener.onClick(v, info);
    }
}
