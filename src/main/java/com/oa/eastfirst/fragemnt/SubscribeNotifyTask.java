/*
 * Main-thread step posted by SubscribeLoadTask. It rebuilds the fragment's display list first, so
 * the adapter notification redraws from the new list.
 */
package com.oa.eastfirst.fragemnt;

class SubscribeNotifyTask implements Runnable {
    final SubscribeLoadTask parent;

    SubscribeNotifyTask(SubscribeLoadTask parent) {
        this.parent = parent;
    }

    public void run() {
        parent.fragment.refreshDisplayList();
        parent.fragment.adapter.notifyDataSetChanged();
    }
}
