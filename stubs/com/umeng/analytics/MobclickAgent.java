package com.umeng.analytics;

// Stand-in for UMeng analytics' MobclickAgent (page statistics). Nothing is collected or sent.

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * No effect here; in the SDK it turns on debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
