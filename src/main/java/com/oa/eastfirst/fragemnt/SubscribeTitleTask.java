/*
 * Runnable posted from a SubscribePullRefreshTask that refreshes the owning fragment's UI with the
 * given text; unlike the select-top tasks, it keeps the list position.
 */
package com.oa.eastfirst.fragemnt;

class SubscribeTitleTask implements Runnable {
    final SubscribePullRefreshTask parent;
    final String text;

    SubscribeTitleTask(SubscribePullRefreshTask parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    public void run() {
        this.parent.fragment.refreshUI(this.text);
    }
}
