/*
 * Runnable that tells the subscribe fragment's adapter its data changed; the item click listener
 * posts it with a 300 ms delay.
 */
package com.oa.eastfirst.fragemnt;

class SubscribeDelayedNotifyTask implements Runnable {
    final SubscribeItemClickListener parent;

    SubscribeDelayedNotifyTask(SubscribeItemClickListener parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.fragment.adapter.notifyDataSetChanged();
    }
}
