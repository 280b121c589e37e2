/*
 * Caches a keyword channel's search results in two SQLite tables. One table holds one row per item
 * position with the item as Gson JSON. The other holds the channel's paging keys and split-word
 * list from the latest save. load rebuilds a NewsSearchInfo from both, saveNews writes both in one
 * transaction, and clear removes both, so a "next" request with the loaded keys continues after
 * the last saved page.
 */
package com.oa.eastfirst.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of one keyword channel's results (SubscribeNewsFragment): the items by position
 * plus the paging keys of the last saved reply.
 */
public class NewsLocalCache {

    private final Context context;
    private final String channelId;
    private final Gson gson = new Gson();

    public NewsLocalCache(Context context, String channelId) {
        this.context = context != null ? context.getApplicationContext() : AppUtils.getContext();
        // A null channel id becomes "" so the "channel = ?" arguments are never null.
        this.channelId = channelId == null ? "" : channelId;
    }

    private SQLiteDatabase db() {
        return ChannelDbHelper.getInstance(context).getDatabase();
    }

    /** The cached results; an empty result (never null) when nothing is cached. */
    public NewsSearchInfo load() {
        SQLiteDatabase db = db();
        List<NewsSearchInfo.NewsData> news = new ArrayList<NewsSearchInfo.NewsData>();
        Cursor cursor = db.query(ChannelDbHelper.TABLE_SEARCH_CACHE, new String[]{"data"}, "channel = ?",
                new String[]{channelId}, null, null, "position ASC");
        try {
            while (cursor.moveToNext()) {
                // Rows whose JSON parses to null are skipped.
                NewsSearchInfo.NewsData data = gson.fromJson(cursor.getString(0), NewsSearchInfo.NewsData.class);
                if (data != null) {
                    news.add(data);
                }
            }
        } finally {
            cursor.close();
        }
        // With no keys row these stay "" and the word list stays empty.
        String stkey = "";
        String lastcol = "";
        String splitwordsarr = "";
        List<String> splitWords = new ArrayList<String>();
        cursor = db.query(ChannelDbHelper.TABLE_SEARCH_CURSOR,
                new String[]{"stkey", "lastcol", "splitwordsarr", "splitword"}, "channel = ?",
                new String[]{channelId}, null, null, null);
        try {
            // Only the first keys row for the channel is read.
            if (cursor.moveToFirst()) {
                stkey = cursor.getString(0);
                lastcol = cursor.getString(1);
                splitwordsarr = cursor.getString(2);
                // The word list is stored as JSON text, and a TypeToken lets Gson build a
                // List<String> from it. A null parse keeps the empty list.
                List<String> words = gson.fromJson(cursor.getString(3), new TypeToken<List<String>>() {
                }.getType());
                if (words != null) {
                    splitWords = words;
                }
            }
        } finally {
            cursor.close();
        }
        return new NewsSearchInfo(splitwordsarr, stkey, lastcol, splitWords, news);
    }

    /** Writes the reply's items at positions start, start + 1, ... and keeps its paging keys. */
    public void saveNews(NewsSearchInfo info, int start) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            List<NewsSearchInfo.NewsData> news = info.getNewsList();
            // A reply without an item list still updates the paging keys.
            if (news != null) {
                // Positions past start + news.size() - 1 keep their old items.
                for (int i = 0; i < news.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("channel", channelId);
                    values.put("position", start + i);
                    values.put("data", gson.toJson(news.get(i)));
                    db.insertWithOnConflict(ChannelDbHelper.TABLE_SEARCH_CACHE, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            ContentValues keys = new ContentValues();
            keys.put("channel", channelId);
            keys.put("stkey", info.getStkey());
            keys.put("lastcol", info.getLastcol());
            keys.put("splitwordsarr", info.getSplitwordsarr());
            keys.put("splitword", gson.toJson(info.getSplitWordList()));
            // On a conflict the earlier keys row is replaced, so the stored keys are those of the
            // latest save.
            db.insertWithOnConflict(ChannelDbHelper.TABLE_SEARCH_CURSOR, null, keys, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clear() {
        SQLiteDatabase db = db();
        // Two separate deletes, not wrapped in one transaction.
        db.delete(ChannelDbHelper.TABLE_SEARCH_CACHE, "channel = ?", new String[]{channelId});
        db.delete(ChannelDbHelper.TABLE_SEARCH_CURSOR, "channel = ?", new String[]{channelId});
    }
}
