/*
 * Looks up a city by its exact name in a separate SQLite file and returns its name and pinyin.
 * Each findCity call opens the file read-only, runs one query and closes the file again, so no
 * connection is held between calls.
 */
package com.oa.eastfirst.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oa.eastfirst.domain.CityModel;

import java.io.File;

/**
 * Read-only lookups in the city database (assets/city.db, copied by CityLocator): table city
 * (name TEXT, pinyin TEXT, province TEXT), names without the 省/市 suffix.
 */
public class CityDao {

    private final String dbPath;

    public CityDao(Activity activity, String dbPath) {
        this.dbPath = dbPath;
    }

    /** The city or province named cityName, or null when it is unknown or the db is missing. */
    public CityModel findCity(String cityName) {
        // A missing file is treated as an unknown city, so openDatabase is never called on it.
        if (TextUtils.isEmpty(cityName) || dbPath == null || !new File(dbPath).exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // NO_LOCALIZED_COLLATORS lets a plain SQLite file without Android's android_metadata
            // locale table open without an error.
            db = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = db.query("city", new String[]{"name", "pinyin"}, "name = ?",
                    new String[]{cityName.trim()}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new CityModel(cursor.getString(0), cursor.getString(1));
            }
            return null;
        } catch (Exception e) {
            // Any SQLite error gives null, the same result as an unknown city.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
