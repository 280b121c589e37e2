/*
 * Thin access to the channel table over a database handed in by the caller. insert maps a
 * TitleInfo's getters to columns and clearAll empties the table. query returns the selected rows
 * as maps from column name to text, in _id order.
 */
package com.oa.eastfirst.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel table (ChannelManager and ChannelStore). Rows come back as column-name to
 * text maps, in insertion order.
 */
public class ChannelDao {

    /**
     * Order matters: query reads cursor columns by index and pairs them with these names.
     */
    private static final String[] COLUMNS = {"type", "name", "url", "selected", "isclicked", "isdiy", "issearch"};

    private final SQLiteDatabase db;

    public ChannelDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void clearAll() {
        // A null where clause deletes every row.
        db.delete(ChannelDbHelper.TABLE_CHANNEL, null, null);
    }

    public void insert(TitleInfo title) {
        ContentValues values = new ContentValues();
        values.put("type", title.getType());
        values.put("name", title.getName());
        values.put("url", title.getUrl());
        values.put("selected", title.getSelected());
        values.put("isclicked", title.getIsclicked());
        values.put("isdiy", title.getDiy());
        values.put("issearch", title.getSearch());
        db.insert(ChannelDbHelper.TABLE_CHANNEL, null, values);
    }

    /**
     * @param selection where clause with ? placeholders, e.g. "selected= ?"
     */
    public List<Map<String, String>> query(String selection, String[] args) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Ordering by _id returns rows in insertion order; a null selection returns all rows.
        Cursor cursor = db.query(ChannelDbHelper.TABLE_CHANNEL, COLUMNS, selection, args, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Values come back as text, numbers included, and SQL NULL becomes "", so the
                    // maps hold no null values.
                    String value = cursor.getString(i);
                    row.put(COLUMNS[i], value == null ? "" : value);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
