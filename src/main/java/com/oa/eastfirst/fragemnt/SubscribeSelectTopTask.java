/*
 * Runnable that refreshes the subscribe fragment's UI with the given text and scrolls its list
 * back to the first row.
 */
package com.oa.eastfirst.fragemnt;

class SubscribeSelectTopTask implements Runnable {
    final SubscribeNewsFragment fragment;
    final String text;

    SubscribeSelectTopTask(SubscribeNewsFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    public void run() {
        fragment.refreshUI(text);
        fragment.listView.setSelection(0);
    }
}
