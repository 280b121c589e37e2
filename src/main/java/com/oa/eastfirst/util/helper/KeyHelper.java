/*
 * Keeps the request key for the whole process. getInstance returns the one shared object. getKey
 * takes the key from CloudKeyDecoder on first use and caches it, while getKey(true) asks for a
 * fresh one after the old key was refused. getSessionKey and refresh only forward to getKey.
 */
package com.oa.eastfirst.util.helper;

import android.text.TextUtils;

import com.oa.eastfirst.sign.CloudKeyDecoder;

/**
 * Holds the cloud key (the "key" parameter of every request) that CloudKeyDecoder supplies.
 */
public class KeyHelper {

    private static KeyHelper instance;

    private final CloudKeyDecoder decoder = new CloudKeyDecoder();
    /**
     * Written only inside the synchronized getKey; volatile makes each new value visible to other
     * threads.
     */
    private volatile String key;

    private KeyHelper() {
    }

    public static synchronized KeyHelper getInstance() {
        if (instance == null) {
            instance = new KeyHelper();
        }
        return instance;
    }

    /** The cached key, taken from preferences or the server on first use. */
    public String getKey() {
        return getKey(false);
    }

    /**
     * @param refetch true asks the server for a new key (the old one was refused); null when that
     *                fails
     */
    public synchronized String getKey(boolean refetch) {
        // Callers wait on this lock while the decoder runs, so concurrent first calls fetch only
        // once.
        if (refetch) {
            // A failed refetch gives null so a retry stops instead of resending the refused key.
            String fresh = decoder.fetchCloudKey(true);
            // A failed refetch leaves the old key cached, so a later getKey() still returns it.
            if (!TextUtils.isEmpty(fresh)) {
                key = fresh;
            }
            return fresh;
        }
        if (TextUtils.isEmpty(key)) {
            // An empty result leaves the field empty, so the next call asks the decoder again.
            key = decoder.getCloudKey();
        }
        return key;
    }

    public String getSessionKey(boolean refetch) {
        return getKey(refetch);
    }

    public void refresh(boolean refetch) {
        // The returned key is dropped; only the cached key changes, and only on success.
        getKey(refetch);
    }
}
