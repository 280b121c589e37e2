/*
 * Runnable that calls PreloadUtil.preload with MainActivity on whichever thread runs it.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.util.PreloadUtil;

class MainPreloadRunnable implements Runnable {
    final MainActivity activity;

    MainPreloadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        PreloadUtil.preload(activity);
    }
}
