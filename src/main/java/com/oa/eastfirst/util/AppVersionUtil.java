/*
 * Reads the version name of this package from the PackageManager.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The installed app's version name.
 */
public class AppVersionUtil {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "" when the manifest sets no version name or when the lookup throws, so
            // callers never get null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
