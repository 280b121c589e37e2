/*
 * Gives share records the installed version name through AppVersionUtil.
 */
package com.oa.eastfirst.util;

import android.content.Context;

/**
 * App package info used in share records.
 */
public class AppInfoUtil {

    public static String getVersionName(Context context) {
        return AppVersionUtil.getVersionName(context);
    }
}
