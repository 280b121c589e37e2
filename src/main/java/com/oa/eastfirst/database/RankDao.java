/*
 * Caches user ranking lists in the rank table. Each list is identified by its cycle type and top
 * type and ordered by idx. saveRanks replaces, in one transaction, every list that appears in its
 * input, and query reads back the first entries of one list. The database handle is taken once in
 * the constructor and reused for every call.
 */
package com.oa.eastfirst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oa.eastfirst.domain.UserRankInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stored user ranking lists, one per (cycle type, top type).
 */
public class RankDao {

    /**
     * Taken from the shared helper, so it is the same connection the other stores use.
     */
    private final SQLiteDatabase db;

    public RankDao(Context context) {
        db = ChannelDbHelper.getInstance(context).getDatabase();
    }

    /** The first limit entries of one list, in rank order. */
    public List<UserRankInfo> query(int cycleType, int topType, int limit) {
        List<UserRankInfo> list = new ArrayList<UserRankInfo>();
        Cursor cursor = db.query(ChannelDbHelper.TABLE_RANK,
                new String[]{"username", "userface", "userbonus", "top_type", "cycle_type", "idx"},
                "cycle_type = ? AND top_type = ?",
                new String[]{String.valueOf(cycleType), String.valueOf(topType)},
                null, null, "idx ASC", String.valueOf(Math.max(0, limit)));
        try {
            while (cursor.moveToNext()) {
                list.add(new UserRankInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Replaces every list that occurs in ranks with the entries given for it. */
    public void saveRanks(List<UserRankInfo> ranks) {
        if (ranks == null) {
            return;
        }
        db.beginTransaction();
        try {
            // Records which lists have already been emptied in this call, so each list is deleted
            // only before its first entry and its later entries accumulate. Example: input A1, A2,
            // B1 deletes list A, inserts A1 and A2, then deletes list B and inserts B1.
            Set<String> cleared = new LinkedHashSet<String>();
            for (UserRankInfo rank : ranks) {
                // The slash keeps keys distinct, for example 1/12 versus 11/2.
                String key = rank.getCycleType() + "/" + rank.getTopType();
                if (cleared.add(key)) {
                    db.delete(ChannelDbHelper.TABLE_RANK, "cycle_type = ? AND top_type = ?",
                            new String[]{String.valueOf(rank.getCycleType()), String.valueOf(rank.getTopType())});
                }
                ContentValues values = new ContentValues();
                values.put("username", rank.getUserName());
                values.put("userface", rank.getUserface());
                values.put("userbonus", rank.getUserbonus());
                values.put("top_type", rank.getTopType());
                values.put("cycle_type", rank.getCycleType());
                values.put("idx", rank.getIndex());
                // Lists that do not occur in ranks are left untouched.
                db.insert(ChannelDbHelper.TABLE_RANK, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
