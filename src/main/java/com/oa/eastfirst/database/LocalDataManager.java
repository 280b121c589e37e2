/*
 * Keeps three kinds of article record in the shared database: favourites, read news and one
 * pending article. Each is serialized to JSON with Gson and keyed by url, except the pending
 * article, which uses a fixed id. Favourites can be added, removed one at a time or in a batch, or
 * replaced wholesale by the server's list, and save_time orders them for display. saveNews both
 * marks an article read and makes it the pending one, which getPendingNews returns until
 * clearPendingNews or the next saveNews. Changes that touch several rows run in one transaction,
 * so a failure leaves the tables as they were.
 */
package com.oa.eastfirst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.TopNewsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local favourites (used while logged out, and a copy of the server's list), the read-news
 * record, and the pending news: the article a list has just opened, which the detail screen
 * takes on start. Articles are stored as JSON, keyed by url.
 */
public class LocalDataManager {

    private static LocalDataManager instance;
    private final Context context;
    /**
     * This one Gson instance both writes and parses every stored TopNewsInfo.
     */
    private final Gson gson = new Gson();

    private LocalDataManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalDataManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new LocalDataManager(app);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelDbHelper.getInstance(context).getDatabase();
    }

    // ---- favourites

    /** Newest first. */
    public List<FavoritesItem> getFavorites() {
        List<FavoritesItem> items = new ArrayList<FavoritesItem>();
        Cursor cursor = db().query(ChannelDbHelper.TABLE_FAVORITES, new String[]{"column_name", "data"},
                null, null, null, null, "save_time DESC");
        try {
            while (cursor.moveToNext()) {
                // A row whose data parses to null is skipped instead of being added.
                TopNewsInfo info = gson.fromJson(cursor.getString(1), TopNewsInfo.class);
                if (info != null) {
                    items.add(toFavoritesItem(cursor.getString(0), info));
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Matches on url only, so an article saved under any column counts as a favourite.
     */
    public boolean containsFavorite(TopNewsInfo info) {
        if (info == null || info.getUrl() == null) {
            return false;
        }
        Cursor cursor = db().query(ChannelDbHelper.TABLE_FAVORITES, new String[]{"url"}, "url = ?",
                new String[]{info.getUrl()}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean addFavorite(String column, TopNewsInfo info) {
        if (info == null || info.getUrl() == null) {
            return false;
        }
        // Saving a url that is already there replaces its row. This updates its column and moves
        // it to the top by its new save_time.
        return insertFavorite(db(), column, info, System.currentTimeMillis());
    }

    private boolean insertFavorite(SQLiteDatabase db, String column, TopNewsInfo info, long time) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        // A null column is stored as an empty string, so column_name never holds null from this
        // path.
        values.put("column_name", column == null ? "" : column);
        values.put("data", gson.toJson(info));
        values.put("save_time", time);
        // insertWithOnConflict returns -1 on failure, which becomes false here.
        return db.insertWithOnConflict(ChannelDbHelper.TABLE_FAVORITES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** A favourite the server accepted, stored with the column it was filed under. */
    public void saveTopNews(String column, TopNewsInfo info) {
        // Behaves like addFavorite: the entry is stamped with the current time, so it becomes the
        // newest.
        addFavorite(column, info);
    }

    public boolean removeFavorite(TopNewsInfo info) {
        if (info == null || info.getUrl() == null) {
            return false;
        }
        // Returns true only if a row with that url existed and was deleted.
        return db().delete(ChannelDbHelper.TABLE_FAVORITES, "url = ?", new String[]{info.getUrl()}) > 0;
    }

    /**
     * Items without an article or url are skipped. The method returns true whenever the
     * transaction commits, even if nothing was deleted.
     */
    public boolean removeFavorites(List<FavoritesItem> items) {
        if (items == null) {
            return false;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (FavoritesItem item : items) {
                TopNewsInfo info = item.getTopNewsInfo();
                if (info != null && info.getUrl() != null) {
                    db.delete(ChannelDbHelper.TABLE_FAVORITES, "url = ?", new String[]{info.getUrl()});
                }
            }
            // Without this call, endTransaction rolls back every delete made in the loop.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Saves the favourites screen's edit: the given (selected) items are deleted. */
    public boolean saveFavorites(List<FavoritesItem> items) {
        return removeFavorites(items);
    }

    /**
     * Replaces the local favourites with the server's list (in its order, first = newest); with
     * saveRead they are also recorded as read.
     */
    public void saveList(List<FavoritesItem> items, boolean saveRead) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The delete runs inside the same transaction, so an error during the inserts brings
            // back the old favourites.
            db.delete(ChannelDbHelper.TABLE_FAVORITES, null, null);
            long time = System.currentTimeMillis();
            for (int i = 0; i < items.size(); i++) {
                TopNewsInfo info = items.get(i).getTopNewsInfo();
                if (info == null || info.getUrl() == null) {
                    continue;
                }
                // Subtracting the index gives each item a distinct, falling save_time, so
                // getFavorites returns them in the server's order. Example: time 5000 gives the
                // first item 5000, the second 4999 and the third 4998.
                insertFavorite(db, items.get(i).getColumn(), info, time - i);
                if (saveRead) {
                    // read_time is the current time for each row, not the favourite's save_time.
                    insertRead(db, info);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public FavoritesItem toFavoritesItem(String column, TopNewsInfo info) {
        return new FavoritesItem(column, info);
    }

    // ---- read and pending news

    /** Records the article as read and makes it the pending news for the detail screen. */
    public void saveNews(TopNewsInfo info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // An article without a url is not recorded as read, but it still becomes the pending
            // news.
            if (info.getUrl() != null) {
                insertRead(db, info);
            }
            ContentValues values = new ContentValues();
            // The fixed id 1 keeps a single pending row, so each call replaces the previous
            // article.
            values.put("id", 1);
            values.put("data", gson.toJson(info));
            db.insertWithOnConflict(ChannelDbHelper.TABLE_PENDING_NEWS, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** A search result, stored as a news item of type "search". */
    public void saveNews(NewsSearchInfo.NewsData data) {
        if (data == null) {
            return;
        }
        // A null image list counts as 0 images.
        int imageCount = data.getImgList() == null ? 0 : data.getImgList().size();
        // Only the date, images, image count, source, title, url and the "search" value come from
        // the result. The remaining constructor arguments are fixed values.
        saveNews(new TopNewsInfo(data.getDate(), 0, null, data.getImgList(), imageCount, "",
                data.getSource(), "", data.getTitle(), "search", data.getUrl(), 0, 0, 0, 0, "-1"));
    }

    private void insertRead(SQLiteDatabase db, TopNewsInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("data", gson.toJson(info));
        values.put("read_time", System.currentTimeMillis());
        // Reading an article again replaces its row and moves read_time to now.
        db.insertWithOnConflict(ChannelDbHelper.TABLE_READ_NEWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when nothing is pending. Reading the row does not remove it; only
     * clearPendingNews does.
     */
    public TopNewsInfo getPendingNews() {
        Cursor cursor = db().query(ChannelDbHelper.TABLE_PENDING_NEWS, new String[]{"data"}, "id = ?",
                new String[]{"1"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), TopNewsInfo.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void clearPendingNews() {
        db().delete(ChannelDbHelper.TABLE_PENDING_NEWS, null, null);
    }
}
