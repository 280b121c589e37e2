package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

class SubscribeLoadTask implements Runnable {
    final SubscribeNewsFragment fragment;

    SubscribeLoadTask(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // The URL cache is written under fragment.lock. The UI update is only posted from inside the
        // lock, not run there.
        synchronized (fragment.lock) {
            fragment.cacheNewsUrls();
            AppUtils.runOnMainThread(new SubscribeNotifyTask(this));
        }
    }
}
