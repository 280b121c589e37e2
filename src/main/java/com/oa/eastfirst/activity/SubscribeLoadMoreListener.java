package com.oa.eastfirst.activity;

import com.oa.eastfirst.adapter.SearchResultAdapter;

// 订阅内容加载更多监听
class SubscribeLoadMoreListener implements SearchResultAdapter.OnLoadMoreListener {
    final SubScribtActivity activity;

    SubscribeLoadMoreListener(SubScribtActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Each load-more request from the adapter calls search with true (append the next page).
     */
    @Override
    public void loadMore() {
        activity.search(true);
    }
}
