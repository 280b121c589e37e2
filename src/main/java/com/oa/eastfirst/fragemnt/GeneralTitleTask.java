/*
 * Runnable posted from a GeneralReloadTask that refreshes the owning fragment's UI with the given
 * text and scrolls its list to the top.
 */
package com.oa.eastfirst.fragemnt;

class GeneralTitleTask implements Runnable {
    final GeneralReloadTask parent;
    final String text;

    GeneralTitleTask(GeneralReloadTask parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    public void run() {
        this.parent.fragment.refreshUI(this.text);
        this.parent.fragment.listView.setSelection(0);
    }
}
