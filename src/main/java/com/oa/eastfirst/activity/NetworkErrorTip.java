/*
 * Shows 网络不可用 (network unavailable) in the detail page's notify view, then has NetworkErrorHide
 * hide it again 1700 ms later.
 */
package com.oa.eastfirst.activity;

import android.os.Handler;
import android.view.View;

// 网络错误提示
class NetworkErrorTip implements Runnable {
    final NewsDetailActivity activity;

    NetworkErrorTip(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.notifyText.setText("网络不可用");
        activity.notifyView.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new NetworkErrorHide(this), 1700L);
    }
}
