/*
 * Resolves the build's market channel once. It reads manifest meta-data, falls back to
 * AppUrls.appChannelId, and keeps the result in a static field for every later call.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.oa.eastfirst.config.AppUrls;

/**
 * Market channel (qid) of this build: the manifest meta-data "CHANNEL", else AppUrls.appChannelId.
 */
public class ChannelUtil {

    private static final String META_CHANNEL = "CHANNEL";
    private static String channel;

    public static String getChannel(Context context) {
        // After the first call the cached value is returned and the context is not consulted
        // again.
        if (channel != null) {
            return channel;
        }
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_CHANNEL) != null) {
                // String.valueOf accepts meta-data that the framework returns as a number rather
                // than a string.
                value = String.valueOf(meta.get(META_CHANNEL));
            }
        } catch (Exception e) {
            value = null;
        }
        // Both a missing entry and an empty one fall back to AppUrls.appChannelId.
        if (TextUtils.isEmpty(value)) {
            value = AppUrls.appChannelId;
        }
        channel = value;
        return channel;
    }
}
