/*
 * Decides whether the JPush service runs. init, preload and resume all call applyPushState. That
 * method combines the user switch and the server switch read through PrefUtils, then either
 * resumes or stops the service. Calling any of the three again after a pref changes brings push
 * back in line.
 */
package com.oa.eastfirst.util;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Keeps the JPush push service in the state the user and the server ask for: on while pref
 * "notify_toggle" (user switch, default on) is set and the server switch "jiguang_taggle" is not 0.
 */
public class PreloadUtil {

    /** Applied when the main screen starts. */
    public static void init(Activity activity) {
        applyPushState(activity);
    }

    /** Applied again after start-up, once the remote switches may have been refreshed. */
    public static void preload(Activity activity) {
        applyPushState(activity);
    }

    /** Called when the user turns push back on. */
    public static void resume(Activity activity) {
        applyPushState(activity);
    }

    private static void applyPushState(Context context) {
        if (context == null) {
            return;
        }
        boolean userOn = PrefUtils.getBoolean(context, "notify_toggle", true);
        // Defaults to 1, so push stays on before the server value is ever stored; any non-zero
        // value counts as on.
        boolean serverOn = PrefUtils.getInt(context, "jiguang_taggle", 1) != 0;
        // Example: user on and server 0 stops push; user off stops it whatever the server says.
        if (userOn && serverOn) {
            // The application context is passed, so no activity is handed to JPush.
            JPushInterface.resumePush(context.getApplicationContext());
        } else {
            JPushInterface.stopPush(context.getApplicationContext());
        }
    }
}
