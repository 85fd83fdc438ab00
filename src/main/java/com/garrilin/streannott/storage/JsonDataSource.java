/*
 * Reads and writes one object per name as Gson JSON in the "store" table of the app's database.
 * get looks up the row by name and parses it into the class given to the constructor. save
 * serializes the value and inserts it with the replace conflict rule, so a row that clashes on a
 * unique column is overwritten.
 */
package com.garrilin.streannott.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrilin.streannott.application.AppController;
import com.google.gson.Gson;

/**
 * One stored object, kept as JSON in a row of the app's SQLite database.
 */
public class JsonDataSource<T> {
    private static final Gson GSON = new Gson();
    private final String name;
    private final Class<T> type;

    public JsonDataSource(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Null when nothing is stored.
     */
    public T get() {
        try (Cursor cursor = AppController.getInstance().getDatabase().rawQuery("SELECT json FROM store WHERE name = ?", new String[]{name})) {
            // moveToFirst is false when no row matches, giving null; with several matches only the
            // first is parsed. The try block closes the cursor either way.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), type) : null;
        }
    }

    public void save(T value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("json", GSON.toJson(value));
        AppController.getInstance().getDatabase().insertWithOnConflict("store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
