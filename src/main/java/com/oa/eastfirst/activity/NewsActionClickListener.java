package com.oa.eastfirst.activity;

import android.view.View;

// 文章操作按钮点击
class NewsActionClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    NewsActionClickListener(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Every click opens the activity's article options dialog.
     */
    @Override
    public void onClick(View v) {
        activity.showOptionsDialog();
    }
}
