/*
 * Runnable that only finishes its FeedbackActivity; the thread and timing come from whoever posts
 * it.
 */
package com.oa.eastfirst.activity;

// 提交成功后关闭页面
class FeedbackFinishRunnable implements Runnable {
    final FeedbackActivity activity;

    FeedbackFinishRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
