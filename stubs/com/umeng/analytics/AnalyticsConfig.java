package com.umeng.analytics;

// Stand-in for UMeng analytics' AnalyticsConfig; nothing is reported, so the channel is not used.

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
