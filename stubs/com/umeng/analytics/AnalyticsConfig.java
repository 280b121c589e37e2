package com.analytics.agent;

// Stand-in for the statistics SDK's settings; nothing is reported, so the channel is not used.

public class AnalyticsSettings {

    public static void setChannel(String channel) {
    }
}
