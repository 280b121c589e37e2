/*
 * Runnable that refreshes the general fragment's UI with the given text and then scrolls its list
 * back to the first row.
 */
package com.oa.eastfirst.fragemnt;

class GeneralSelectTopTask implements Runnable {
    final String text;
    final GeneralNewsFragment fragment;

    GeneralSelectTopTask(GeneralNewsFragment fragment, String text) {
        super();
        this.fragment = fragment;
        this.text = text;
    }

    public void run() {
        fragment.refreshUI(text);
        fragment.listView.setSelection(0);
    }
}
