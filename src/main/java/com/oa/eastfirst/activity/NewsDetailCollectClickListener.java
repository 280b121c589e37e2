/*
 * Click handler on the news detail screen that calls toggleFavorite on the activity on each click.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class NewsDetailCollectClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    NewsDetailCollectClickListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleFavorite();
    }
}
