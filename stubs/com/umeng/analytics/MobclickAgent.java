package com.analytics.agent;

// Stand-in for the page-statistics SDK (also reached as com.stats.agent.StatsAgent,
// com.stat.agent.StatAgent and com.e.a.b_2). Nothing is collected or sent.

import android.content.Context;

public class AnalyticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void updateConfig(Context context) {
    }
}
