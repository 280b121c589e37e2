/*
 * Hides the notify view of the NewsDetailActivity that it reaches through its parent
 * NetworkErrorTip.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 隐藏网络错误提示
class NetworkErrorHide implements Runnable {
    final NetworkErrorTip parent;

    NetworkErrorHide(NetworkErrorTip parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.notifyView.setVisibility(View.GONE);
    }
}
