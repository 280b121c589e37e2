package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

class SubscribeLoadTask implements Runnable {
    final SubscribeNewsFragment f;

    SubscribeLoadTask(SubscribeNewsFragment f) {
        this.f = f;
    }

    public void run() {
        // The URL cache is written under f.lock. The UI update is only posted from inside the
        // lock, not run there.
        synchronized (f.lock) {
            f.cacheNewsUrls();
            AppUtils.runOnMainThread(new SubscribeNotifyTask(this));
        }
    }
}
