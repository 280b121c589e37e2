/*
 * Worker-thread pull refresh for a subscribed channel. It marks the fragment refreshing and
 * fetches news with the fragment's channel code, title name and title url. It then replaces
 * newsList, saves, builds the tip and caches urls before handing the tip to SubscribeTitleTask on
 * the main thread.
 */
package com.oa.eastfirst.fragemnt;

import android.util.Log;

import com.oa.eastfirst.util.AppUtils;

class SubscribePullRefreshTask implements Runnable {
    final SubscribeNewsFragment fragment;

    SubscribePullRefreshTask(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        Log.e("tag", "refrehs==============\u300b");
        fragment.setRefreshing(true);
        // The literal "refresh" and three empty strings are fixed arguments; only channelCode,
        // titleName and titleUrl come from the fragment.
        fragment.searchInfo = fragment.newsFetcher.fetchNews(
                "refresh",
                fragment.channelCode,
                fragment.titleName,
                "", "", "",
                fragment.titleUrl);
        // A null fetch result clears newsList rather than keeping the previous list.
        if (fragment.searchInfo != null) {
            fragment.newsList = fragment.searchInfo.getNewsList();
        } else {
            fragment.newsList = null;
        }
        // Saving, building the tip and caching URLs all run on this worker thread. Only refreshUI
        // is sent to the main thread.
        fragment.saveLocalNews();
        String title = fragment.buildRefreshTip();
        fragment.cacheNewsUrls();
        AppUtils.runOnMainThread(new SubscribeTitleTask(this, title));
    }
}
