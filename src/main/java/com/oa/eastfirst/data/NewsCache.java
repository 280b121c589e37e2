/*
 * Caches one channel's news list in SQLite, one row per item keyed by channel and position. Each
 * row holds the item as Gson JSON and its row key in its own column. loadCachedNews reads the rows
 * back in position order, and saveNews overwrites a range of positions. appendNews finds where a
 * given item sits, drops everything after it and writes the new page behind it. All instances
 * share the database from ChannelDbHelper.getInstance.
 */
package com.oa.eastfirst.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of one channel's news list (GeneralNewsFragment), kept by position in the channel
 * database. How long it counts as fresh is kept by the fragment (pref "&lt;channel&gt;validTime").
 */
public class NewsCache {

    private final Context context;
    private final String channelId;
    private final Gson gson = new Gson();

    /**
     * @param url    the channel's url (the list is cached per channel id)
     * @param appKey device id
     */
    public NewsCache(Context context, String url, String channelId, String appKey) {
        // The application context is kept rather than an activity; with no context the app-wide
        // one from AppUtils is used.
        this.context = context != null ? context.getApplicationContext() : AppUtils.getContext();
        // A null channel id becomes "" so the "channel = ?" arguments are never null.
        this.channelId = channelId == null ? "" : channelId;
    }

    private SQLiteDatabase db() {
        return ChannelDbHelper.getInstance(context).getDatabase();
    }

    /** The cached list in order; empty when nothing is cached. */
    public List<TopNewsInfo> loadCachedNews() {
        List<TopNewsInfo> news = new ArrayList<TopNewsInfo>();
        Cursor cursor = db().query(ChannelDbHelper.TABLE_NEWS_CACHE, new String[]{"data"}, "channel = ?",
                new String[]{channelId}, null, null, "position ASC");
        try {
            while (cursor.moveToNext()) {
                // Rows whose JSON parses to null are skipped, so the list can be shorter than the
                // row count.
                TopNewsInfo info = gson.fromJson(cursor.getString(0), TopNewsInfo.class);
                if (info != null) {
                    news.add(info);
                }
            }
        } finally {
            cursor.close();
        }
        return news;
    }

    /** Writes the list at positions start, start + 1, ... (replacing what is there). */
    public void saveNews(List<TopNewsInfo> news, int start) {
        if (news == null) {
            return;
        }
        SQLiteDatabase db = db();
        // One transaction: either every item is written or, if an exception interrupts it, none
        // is.
        db.beginTransaction();
        try {
            // Rows past start + news.size() - 1 are left untouched; a shorter list does not trim
            // the cache.
            for (int i = 0; i < news.size(); i++) {
                insert(db, start + i, news.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Puts a further page after the item with row key afterRowkey (dropping anything cached after
     * it), or at the end when that item is not cached.
     */
    public void appendNews(List<TopNewsInfo> news, String afterRowkey) {
        if (news == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // -1 means "not found". It stays -1 for an empty cache, so the new page then starts at
            // position 0.
            int position = -1;
            if (afterRowkey != null) {
                Cursor cursor = db.query(ChannelDbHelper.TABLE_NEWS_CACHE, new String[]{"position"},
                        "channel = ? AND rowkey = ?", new String[]{channelId, afterRowkey},
                        null, null, "position DESC", "1");
                try {
                    if (cursor.moveToFirst()) {
                        position = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // Example: afterRowkey is at position 19, so positions 20 and above are deleted and
            // the page is written at 20, 21 and so on.
            if (position >= 0) {
                db.delete(ChannelDbHelper.TABLE_NEWS_CACHE, "channel = ? AND position > ?",
                        new String[]{channelId, String.valueOf(position)});
            } else {
                // When the row key is null or not cached, the page goes after the highest
                // position; with a maximum of 39 it starts at 40.
                Cursor cursor = db.query(ChannelDbHelper.TABLE_NEWS_CACHE, new String[]{"MAX(position)"},
                        "channel = ?", new String[]{channelId}, null, null, null);
                try {
                    // MAX over no rows still yields one row holding NULL, hence the isNull check.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        position = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            for (int i = 0; i < news.size(); i++) {
                insert(db, position + 1 + i, news.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearCache() {
        db().delete(ChannelDbHelper.TABLE_NEWS_CACHE, "channel = ?", new String[]{channelId});
    }

    private void insert(SQLiteDatabase db, int position, TopNewsInfo info) {
        ContentValues values = new ContentValues();
        values.put("channel", channelId);
        values.put("position", position);
        // The row key is stored in its own column so appendNews can find an item's position
        // without parsing JSON.
        values.put("rowkey", info.getRowkey());
        values.put("data", gson.toJson(info));
        // On a constraint conflict the old row is replaced instead of the insert failing.
        db.insertWithOnConflict(ChannelDbHelper.TABLE_NEWS_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
