/*
 * Reads and writes typed values in the private "config" preferences file. All reads go through
 * getString, getBoolean, getInt and getLong. All writes go through the four put methods, which
 * commit one key at a time. get, getValue, put, putValue and saveString are overloads that only
 * forward to those methods, so any name reaches any key as long as the value type matches how it
 * was stored.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper over the file "config". The many names below are the ones the
 * callers use; each type has one reader and one writer that all of them share.
 */
public class PrefUtils {

    public static final String PREF_NAME = "config";

    /**
     * Looked up on every call instead of being held in a field, so this class keeps no Context.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---- the shared readers and writers

    public static String getString(Context context, String key, String defValue) {
        // Reading a key with a getter of another type than it was stored with throws
        // ClassCastException; for example, "jiguang_taggle" is read with getInt, so storing it as
        // a string would break PreloadUtil.
        return getPrefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk on the calling thread before it returns; its boolean success
        // result is dropped.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        // A long must be written and read as a long: putLong followed by getInt on the same key
        // throws.
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    // ---- get

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    /**
     * The overload is chosen by the default's type, so get(ctx, key, 1) reads an int while
     * get(ctx, key, 1L) reads a long; the literal must match how the key was stored.
     */
    public static int get(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    // ---- getValue

    public static String getValue(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    // ---- put

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        // The same rule holds for writes: put(ctx, key, 5) stores an int and put(ctx, key, 5L)
        // stores a long, and later reads must use that type.
        putLong(context, key, value);
    }

    // ---- putValue

    public static void putValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putValue(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void putValue(Context context, String key, long value) {
        putLong(context, key, value);
    }
}
