/*
 * Wraps a private preferences file named "cache", kept apart from PrefUtils' file, for cached
 * strings.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Second preferences file for cache data such as the read-news url list ("news_ids_cache").
 */
public class CacheUtil {

    private static final String PREF_NAME = "cache";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously before returning. Callers on the UI thread therefore wait
        // for the disk write.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
