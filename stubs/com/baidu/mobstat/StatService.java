package com.baidu.mobstat;

// Stand-in for Baidu Mobile Statistics; nothing is collected or sent.

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
