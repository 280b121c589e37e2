/*
 * Runnable that reaches IntegralActivity through its web view client and makes the web view
 * visible, doing nothing while webView is null.
 */
package com.oa.eastfirst.activity;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final IntegralActivity.IntegralWebViewClient holder;

    ShowViewRunnable(IntegralActivity.IntegralWebViewClient holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.activity.webView != null) {
            holder.activity.webView.setVisibility(View.VISIBLE);
        }
    }
}
