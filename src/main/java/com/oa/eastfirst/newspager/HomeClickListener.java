/*
 * Click listener that makes the news pager load its network data again on every click.
 */
package com.oa.eastfirst.newspager;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

    final NewsPager pager;

    HomeClickListener(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View view) {
        pager.loadNetworkData();
    }
}
