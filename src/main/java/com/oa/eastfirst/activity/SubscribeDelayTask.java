/*
 * Shows search state 3 on SubScribtActivity, reached through the SearchCallback owner;
 * firstResultShown is set after that call, so later runs skip it.
 */
package com.oa.eastfirst.activity;

// 只在首次执行时更新界面状态
class SubscribeDelayTask implements Runnable {
    final SubScribtActivity.SearchCallback owner;

    SubscribeDelayTask(SubScribtActivity.SearchCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.firstResultShown) {
            owner.activity.showSearchState(3);
            owner.activity.firstResultShown = true;
        }
    }
}
