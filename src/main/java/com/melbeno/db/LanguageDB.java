/*
 * Reads and writes the language setting kept in t_Language in the shared database opened by
 * GKDbHelper. Each method opens the database and closes it before returning.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LanguageDB extends GKDbHelper {

    public LanguageDB(Context context) {
        super(context);
    }

    /**
     * Reads only the first row the table returns, or returns null when the table is empty. The id
     * it carries is the one update expects.
     */
    public Language select() {
        Language language = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(LANGUAGE_DB, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            language = new Language();
            language.setId(cursor.getInt(cursor.getColumnIndex("id")));
            language.setLanguage(cursor.getInt(cursor.getColumnIndex(LANGUAGE_DB_LANGUAGE)));
        }
        cursor.close();
        db.close();
        return language;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insert(int language) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(LANGUAGE_DB_LANGUAGE, language);
        long row = db.insert(LANGUAGE_DB, null, cv);
        db.close();
        return row;
    }

    public void update(int id, int language) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "id = ?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(LANGUAGE_DB_LANGUAGE, language);
        db.update(LANGUAGE_DB, cv, where, whereValue);
        db.close();
    }
}
