/*
 * Refreshes SubscribeNewsFragment on a worker thread after onLoadMore queues it. It marks the
 * fragment refreshing and fetches the first page; only a non-null result replaces newsList and
 * saves it locally. RefreshUiRunnable finishes the work on the UI thread, where refreshUI clears
 * the refreshing flag.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

class SubscribeRefreshTask implements Runnable {
   final SubscribeNewsFragment fragment;

   SubscribeRefreshTask(SubscribeNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      fragment.setRefreshing(true);
      fragment.searchInfo = fragment.newsFetcher.fetchNews("refresh", fragment.channelCode, fragment.titleName, "", "", "", fragment.titleUrl);
      if(fragment.searchInfo != null) {
         fragment.newsList = fragment.searchInfo.getNewsList();
         fragment.saveLocalNews();
      }

      // The tip is built before cacheNewsUrls rewrites the saved URL string, so it counts the URLs
      // not seen before this fetch.
      final String tip = fragment.buildRefreshTip();
      fragment.cacheNewsUrls();
      AppUtils.runOnUiThread(new RefreshUiRunnable(this, tip));
   }
}
