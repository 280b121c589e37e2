/*
 * Handles the back button on the news detail page: a click runs the activity's onBackPressed, the
 * same path as the system back key.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 导航返回按钮
class NewsBackClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    NewsBackClickListener(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
