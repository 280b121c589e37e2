/*
 * Runs a pull refresh for GeneralNewsFragment on a worker thread. It marks the fragment
 * refreshing, fetches the refresh page into topNewsInfos and caches it. It takes the refresh hint
 * before saving news ids, then hands the hint to RefreshUiUpdater on the UI thread.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

class GeneralRefreshTask implements Runnable {
   final GeneralNewsFragment fragment;

   GeneralRefreshTask(GeneralNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      fragment.setRefreshing(true);
      fragment.topNewsInfos = (List)fragment.dataLoader.getData("", "refresh", "123",  BaseApplication.imei);
      fragment.cacheNews();
      String tip = fragment.getRefreshHint();
      fragment.saveNewsIds();
      System.out.println("onRefresh");
      AppUtils.runOnUiThread(new RefreshUiUpdater(this, tip));
   }
}
