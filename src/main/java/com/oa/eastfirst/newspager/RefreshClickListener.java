/*
 * Click listener that takes the news pager out of edit state by calling setEditState(false) on
 * each click.
 */
package com.oa.eastfirst.newspager;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final NewsPager pager;

    RefreshClickListener(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View view) {
        pager.setEditState(false);
    }
}
