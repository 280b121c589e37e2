/*
 * Copies one page of downloaded keyword-search results into a channel's local cache, then marks
 * that cache fresh so the channel's list shows it without reloading. It works like ListLoader.load
 * but writes through NewsLocalCache. It shares ListLoader's markFresh, so both kinds of channel
 * expire after the same interval.
 */
package com.oa.eastfirst.database;

import android.content.Context;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.data.NewsLocalCache;
import com.oa.eastfirst.domain.NewsSearchInfo;

/**
 * ListLoader for keyword channels: puts offline-downloaded search results into the channel's
 * cache.
 */
public class ChannelLoader {

    private static ChannelLoader instance;
    private final Context context;

    private ChannelLoader(Context context) {
        this.context = context;
    }

    public static synchronized ChannelLoader getInstance(MainActivity activity) {
        // Only the application context is kept, so the singleton does not hold the activity.
        Context app = activity.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChannelLoader(app);
        }
        return instance;
    }

    /**
     * @param start position of the first item; 0 replaces the cached results
     */
    public void load(NewsSearchInfo info, String type, int start) {
        // A missing or empty result leaves both the cache and its freshness untouched.
        if (info == null || info.getNewsList() == null || info.getNewsList().isEmpty()) {
            return;
        }
        NewsLocalCache cache = new NewsLocalCache(context, type);
        // Clearing before the first page drops results left from an earlier download. Later pages
        // are saved at their start position on top of what is cached.
        if (start == 0) {
            cache.clear();
        }
        cache.saveNews(info, start);
        ListLoader.markFresh(context, type);
    }
}
