/*
 * Stores and pages the reading history in the history table of the shared database. add inserts or
 * replaces the row for a url with its new read time, and loadPage sorts by that time, which is how
 * a re-read article moves to the top. The instance holds only the application context and fetches
 * the database on each call.
 */
package com.oa.eastfirst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.oa.eastfirst.domain.HistorysItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reading history, newest first; reading an article again moves it to the top.
 */
public class HistoryStore {

    /** Rows per page of loadPage. */
    public static final int PAGE_SIZE = 20;

    private static HistoryStore instance;
    private final Context context;

    private HistoryStore(Context context) {
        this.context = context;
    }

    public static synchronized HistoryStore getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new HistoryStore(app);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelDbHelper.getInstance(context).getDatabase();
    }

    public void add(HistorysItem item) {
        if (item == null || item.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("topic", item.getTopic());
        values.put("read_time", item.getReadTime());
        // CONFLICT_REPLACE deletes the old row with the same url and inserts the new one. Each
        // article therefore has one entry, carrying its latest read time.
        db().insertWithOnConflict(ChannelDbHelper.TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        db().delete(ChannelDbHelper.TABLE_HISTORY, null, null);
    }

    /**
     * Counts every stored entry, not just one page.
     */
    public int getHistoryCount() {
        return (int) DatabaseUtils.queryNumEntries(db(), ChannelDbHelper.TABLE_HISTORY);
    }

    /** Page 1 is the newest PAGE_SIZE entries; a page past the end is empty. */
    public Collection<HistorysItem> loadPage(int page) {
        List<HistorysItem> items = new ArrayList<HistorysItem>();
        // Pages below 1 are treated as page 1. Example: page 3 gives offset 40 and the LIMIT
        // "40,20", which returns the 41st to 60th newest entries.
        int offset = Math.max(0, page - 1) * PAGE_SIZE;
        Cursor cursor = db().query(ChannelDbHelper.TABLE_HISTORY, new String[]{"url", "topic", "read_time"},
                null, null, null, null, "read_time DESC", offset + "," + PAGE_SIZE);
        try {
            while (cursor.moveToNext()) {
                HistorysItem item = new HistorysItem();
                item.setUrl(cursor.getString(0));
                item.setTopic(cursor.getString(1));
                item.setReadTime(cursor.getLong(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
