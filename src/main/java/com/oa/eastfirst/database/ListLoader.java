/*
 * Writes one page of downloaded channel news into that channel's NewsCache, then records in
 * preferences that the cache was just filled. markFresh writes an expiry time and a last refresh
 * time, which the list fragments read when deciding whether to reload. ChannelLoader calls
 * markFresh as well, so both loaders share these keys and the VALID_MILLIS interval.
 */
package com.oa.eastfirst.database;

import android.content.Context;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.data.NewsCache;
import com.oa.eastfirst.util.PrefUtils;

import java.util.List;

/**
 * Puts an offline-downloaded channel list into that channel's cache when its fragment has no
 * list view yet, so the fragment shows it when it opens. ChannelLoader does the same for keyword
 * channels.
 */
public class ListLoader {

    /** Same validity as a list loaded by the fragment: 20 minutes. */
    static final long VALID_MILLIS = 20 * 60 * 1000L;

    private static ListLoader instance;
    private final Context context;

    private ListLoader(Context context) {
        this.context = context;
    }

    public static synchronized ListLoader getInstance(MainActivity activity) {
        Context app = activity.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ListLoader(app);
        }
        return instance;
    }

    /**
     * @param news  TopNewsInfo items of channel type
     * @param start position of the first item; 0 replaces the cached list
     */
    public void load(List news, String type, int start) {
        // For an empty list nothing is written and the channel is not marked fresh.
        if (news == null || news.isEmpty()) {
            return;
        }
        NewsCache cache = new NewsCache(context, "", type, BaseApplication.imei);
        // Clearing first makes a load at start 0 replace the list instead of mixing old and new
        // items.
        if (start == 0) {
            cache.clearCache();
        }
        cache.saveNews(news, start);
        markFresh(context, type);
    }

    /** Marks the channel's cache as just loaded (the keys the list fragments read). */
    static void markFresh(Context context, String type) {
        long now = System.currentTimeMillis();
        // The stored value is an absolute expiry time. Example: with now = 1,000,000 ms it stores
        // 2,200,000, so the cache is valid until 1,200,000 ms later.
        PrefUtils.putLong(context, type + "validTime", now + VALID_MILLIS);
        // The type is a suffix here and a prefix on the key above. Both keys must match what the
        // fragments read.
        PrefUtils.putLong(context, "refresh_time" + type, now);
    }
}
