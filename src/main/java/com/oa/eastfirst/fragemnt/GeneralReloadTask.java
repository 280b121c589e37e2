/*
 * Worker-thread runnable. It sets the refreshing flag, replaces topNewsInfos with the result of
 * dataLoader.getData, then runs cacheNews, getRefreshHint and saveNewsIds in that order. Only the
 * hint string crosses to GeneralTitleTask on the main thread.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

/**
 * Background refresh for the general channel. It loads fresh news and caches it off the main
 * thread, then hands the hint text to the main thread.
 */
class GeneralReloadTask implements Runnable {
    final GeneralNewsFragment fragment;

    GeneralReloadTask(GeneralNewsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.setRefreshing(true);
        // The raw cast does no element check: a null result passes through, while a non-List
        // result throws ClassCastException on this thread.
        fragment.topNewsInfos = (List) fragment.dataLoader.getData("", "refresh", "123", BaseApplication.imei);
        fragment.cacheNews();
        String title = fragment.getRefreshHint();
        fragment.saveNewsIds();
        AppUtils.runOnMainThread(new GeneralTitleTask(this, title));
    }
}
