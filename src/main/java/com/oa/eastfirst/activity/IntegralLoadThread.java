/*
 * Worker thread that opens the activity's url through MallUrlBuilder, stores the result in
 * reloaded, and then finishes the activity whatever that result was.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.util.helper.MallUrlBuilder;

class IntegralLoadThread extends Thread {
    final IntegralActivity activity;

    IntegralLoadThread(IntegralActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MallUrlBuilder urlBuilder = new MallUrlBuilder(activity);
        activity.reloaded = urlBuilder.openMall(activity.url);
        activity.finish();
    }
}
