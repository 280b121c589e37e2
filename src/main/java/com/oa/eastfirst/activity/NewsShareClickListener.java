package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.util.AppUtils;

// 导航分享按钮
class NewsShareClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    NewsShareClickListener(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * While a share is running (CustomShare.isShareing), only a toast is shown; otherwise the detail page is loaded.
     */
    @Override
    public void onClick(View v) {
        if (cn.sharesdk.customshare.CustomShare.isShareing) {
            AppUtils.showToast("分享正在后台进行...");
        } else {
            activity.loadDetailPage();
        }
    }
}
