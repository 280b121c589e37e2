/*
 * Process-wide state lives in public static fields that any screen reads or writes directly.
 * onCreate fills in the context, version, device ids, market channel and screen density once at
 * startup. The remaining fields are set later by other code.
 */
package com.oa.eastfirst.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.AppVersionUtil;
import com.oa.eastfirst.util.ChannelUtil;

/**
 * The app's Application: holds the global state the screens share and opens the channel
 * database on first use.
 */
public class BaseApplication extends Application {

    private static Context appContext;

    /** Night mode; set from pref "mode" by the activities. */
    public static boolean isNightMode = false;
    /** The night flag as last copied for the user center and the article page. */
    public static boolean useNightMode;

    /** Device id (IMEI or fallback) sent as ime/imei/Uid. */
    public static String imei;
    /** Market channel (qid) of this install. */
    public static String channelQid;
    public static String appVer;
    public static String deviceId;
    public static String shareAccountId;
    public static String shareUrlTag = "test";
    /** Url of the article being read. */
    public static String currentNewsUrl;
    /** Current channel id / url for statistics. */
    public static String currentPageType;
    public static String currentPage;
    /** "no_more" once a list has no further page. */
    public static String loadMoreState;

    public static boolean isNewsTabSelected = false;
    public static boolean isAppStarted = false;
    public static boolean isForeground = false;
    public static boolean isFirstArticleOpen = true;

    /**
     * Not filled by onCreate, unlike screenDensity, so these stay 0 until other code assigns them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;

    public static Activity currentActivity;
    public static Activity resumedActivity;
    public static MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept statically so code without a Context can reach one through getContext.
        appContext = getApplicationContext();
        // Each value is computed once per process start and cached in the static fields above, so
        // readers never query the system again.
        appVer = AppVersionUtil.getVersionName(this);
        deviceId = AccountUtil.getDeviceId(this);
        imei = AppUtils.getAppKey(this);
        channelQid = ChannelUtil.getChannel(this);
        // Read once here, so a density change while the process runs is not reflected.
        screenDensity = getResources().getDisplayMetrics().density;
    }

    /** The application context, or null before onCreate. */
    public static Context getContext() {
        return appContext;
    }

    /** The channel database helper; the database opens on first use. */
    public static ChannelDbHelper getChannelDbHelper() {
        return ChannelDbHelper.getInstance(AppUtils.getContext());
    }
}
