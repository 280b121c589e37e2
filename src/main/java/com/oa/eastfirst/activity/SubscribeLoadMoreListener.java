package com.oa.eastfirst.activity;

import com.oa.eastfirst.adapter.SubscribeAdapter;

// 订阅内容加载更多监听
class SubscribeLoadMoreListener implements SubscribeAdapter.OnLoadMoreListener {
    final SubScribtActivity activity;

    SubscribeLoadMoreListener(SubScribtActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Each load-more request from the adapter calls loadData with true.
     */
    @Override
    public void loadMore() {
        activity.loadData(true);
    }
}
