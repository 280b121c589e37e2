/*
 * Adds one browsing-history entry to HistoryStore, using the detail page's pageTitle and plainUrl
 * and the current time, reached through the WebViewChromeClient owner.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.util.AppUtils;

// 保存浏览历史任务
class SaveHistoryTask implements Runnable {
    final NewsDetailActivity.WebViewChromeClient owner;

    SaveHistoryTask(NewsDetailActivity.WebViewChromeClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        HistorysItem item = new HistorysItem();
        item.setReadTime(System.currentTimeMillis());
        // Title and URL are read when run executes, not when the task is built.
        item.setTopic(owner.activity.pageTitle);
        item.setUrl(owner.activity.plainUrl);
        HistoryStore.getInstance(AppUtils.getContext()).add(item);
    }
}
