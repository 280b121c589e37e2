/*
 * Click handler on the news detail screen that calls the activity's reload method on each click.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class NewsDetailActionClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    NewsDetailActionClickListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reload();
    }
}
