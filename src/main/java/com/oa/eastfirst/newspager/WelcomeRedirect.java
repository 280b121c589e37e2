/*
 * Runs on the posted thread with the fetched column content. The first time non-empty content
 * arrives while the pager is not yet loaded, it marks the pager loaded, drops the server title
 * list, hides the no-network layout, starts the welcome screen, flags the main activity as closing
 * and finishes it.
 */
package com.oa.eastfirst.newspager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.WelcomeActivity;

class WelcomeRedirect implements Runnable {

    final TitleFetcher parent;
    final String content;

    WelcomeRedirect(TitleFetcher fetcher, String content) {
        this.parent = fetcher;
        this.content = content;
    }

    @Override
    public void run() {
        // The isLoaded check makes this one-shot: empty content, or any result after the first,
        // does nothing.
        if (!TextUtils.isEmpty(content) && !parent.pager.isLoaded) {
            parent.pager.isLoaded = true;
            parent.pager.serverTitles = null;
            parent.pager.noNetworkLayout.setVisibility(View.GONE);

            Intent welcomeIntent = new Intent(parent.pager.mActivity, WelcomeActivity.class);
            parent.pager.mActivity.startActivity(welcomeIntent);
            ((MainActivity) parent.pager.mActivity).setClosing(true);
            parent.pager.mActivity.finish();
        }
    }
}
