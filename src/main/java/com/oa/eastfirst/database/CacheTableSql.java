/*
 * Writes push-related rows into the shared channel database. One table holds each push news item,
 * keyed by its url, with the whole object as Gson JSON. The other holds a notification url with
 * the time it was saved. Both writes use CONFLICT_REPLACE, so a conflicting row is replaced
 * instead of the insert failing.
 */
package com.oa.eastfirst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.oa.eastfirst.domain.NewsPushInfo;

/**
 * Stores received push news and the url of a push still to be opened.
 */
public class CacheTableSql {

    private final Context context;

    public CacheTableSql(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return ChannelDbHelper.getInstance(context).getDatabase();
    }

    public void saveNewsPushInfo(NewsPushInfo info) {
        // Without a url there is nothing to key the row by, so the call does nothing.
        if (info == null || info.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("data", new Gson().toJson(info));
        values.put("time", info.getTime());
        db().insertWithOnConflict(ChannelDbHelper.TABLE_PUSH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveNotifyUrl(String url) {
        if (url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        // Current time in milliseconds since the epoch.
        values.put("save_time", System.currentTimeMillis());
        db().insertWithOnConflict(ChannelDbHelper.TABLE_NOTIFY_URL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
