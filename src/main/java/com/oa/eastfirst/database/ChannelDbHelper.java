/*
 * Defines the one SQLite schema that every store in this package reads and writes, and hands out a
 * shared helper for it. getInstance keeps a single helper and rebuilds it only when it is called
 * with a different application context. Stores call getDatabase for each operation. All tables are
 * created together in onCreate, at version 1.
 */
package com.oa.eastfirst.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: channels, list caches, reading history, favourites, read and pending
 * news, ranks and push records.
 */
public class ChannelDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "eastfirst.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. A higher value
     * runs onUpgrade on existing installs instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * The table names are public so the stores can pass them to their queries. Renaming one here
     * changes only the table that a fresh install creates.
     */
    public static final String TABLE_CHANNEL = "channel";
    public static final String TABLE_NEWS_CACHE = "news_cache";
    public static final String TABLE_SEARCH_CACHE = "search_cache";
    public static final String TABLE_SEARCH_CURSOR = "search_cursor";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_READ_NEWS = "read_news";
    public static final String TABLE_PENDING_NEWS = "pending_news";
    public static final String TABLE_RANK = "rank";
    public static final String TABLE_PUSH = "push_news";
    public static final String TABLE_NOTIFY_URL = "notify_url";

    private static ChannelDbHelper instance;
    private final Context appContext;

    /** One helper per application context. */
    public static synchronized ChannelDbHelper getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null. Holding the
        // application context keeps the shared helper from keeping an activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The contexts are compared by reference. Repeated calls from activities of the same app
        // get the same helper, and a different application context object replaces it.
        if (instance == null || instance.appContext != app) {
            instance = new ChannelDbHelper(app);
        }
        return instance;
    }

    private ChannelDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /**
     * On first use this opens the file and creates the tables through onCreate when the file is
     * new. Later calls return the same open connection.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type TEXT, name TEXT, url TEXT, selected INTEGER, isclicked INTEGER,"
                + " isdiy INTEGER, issearch INTEGER)");
        // The composite key allows one row per list position in each channel.
        db.execSQL("CREATE TABLE " + TABLE_NEWS_CACHE + " (channel TEXT, position INTEGER,"
                + " rowkey TEXT, data TEXT, PRIMARY KEY (channel, position))");
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_CACHE + " (channel TEXT, position INTEGER,"
                + " data TEXT, PRIMARY KEY (channel, position))");
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_CURSOR + " (channel TEXT PRIMARY KEY,"
                + " stkey TEXT, lastcol TEXT, splitwordsarr TEXT, splitword TEXT)");
        // This and the other url-keyed tables hold at most one row per article. The stores insert
        // with CONFLICT_REPLACE, which swaps the earlier row for the new one.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (url TEXT PRIMARY KEY, topic TEXT,"
                + " read_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (url TEXT PRIMARY KEY, column_name TEXT,"
                + " data TEXT, save_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_READ_NEWS + " (url TEXT PRIMARY KEY, data TEXT,"
                + " read_time INTEGER)");
        // Holds at most the single row with id 1, which LocalDataManager.saveNews replaces on
        // every call.
        db.execSQL("CREATE TABLE " + TABLE_PENDING_NEWS + " (id INTEGER PRIMARY KEY, data TEXT)");
        // This table has no key. RankDao deletes a whole list before it inserts that list again,
        // and idx gives the order within a list.
        db.execSQL("CREATE TABLE " + TABLE_RANK + " (username TEXT, userface TEXT, userbonus TEXT,"
                + " top_type INTEGER, cycle_type INTEGER, idx INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PUSH + " (url TEXT PRIMARY KEY, data TEXT, time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIFY_URL + " (url TEXT PRIMARY KEY, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
