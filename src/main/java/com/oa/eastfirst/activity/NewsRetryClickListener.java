/*
 * Adds nothing to NewsDetailActionClickListener; all of its click handling is inherited unchanged.
 */
package com.oa.eastfirst.activity;

// 无网络提示页：点击后重新加载（与加载失败页相同）
class NewsRetryClickListener extends NewsDetailActionClickListener {
    NewsRetryClickListener(NewsDetailActivity activity) {
        super(activity);
    }
}
