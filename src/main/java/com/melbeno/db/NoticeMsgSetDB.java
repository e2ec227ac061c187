/*
 * Stores one noticeSet text per terminal and notice type in t_NoticeMsgSet. select finds a row by
 * that pair, insert adds one, and update rewrites the text of a row by its id. Each call opens and
 * closes the database itself.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NoticeMsgSetDB extends GKDbHelper {
    /**
     * Values stored in the noticeType column and passed as type to select and insert.
     */
    public static int TYPE_UPDATE = 1;
    public static int TYPE_GPRS = 2;
    public static int TYPE_QUICKSYNC = 3;

    public NoticeMsgSetDB(Context context) {
        super(context);
    }


    public NoticeMsgSet select(String terminalId, int type) {
        NoticeMsgSet noticeMsgSet = null;
        SQLiteDatabase db = getReadableDatabase();

        // type is bound as its decimal string, so TYPE_GPRS becomes "2", and SQLite applies the
        // column's integer affinity before comparing. When several rows share the pair, only the
        // first one is read.
        Cursor cursor = db.query(NOTICEMSGSET_DB, null, NOTICEMSGSET_DB_NOTICETYPE + "=? and " + NOTICEMSGSET_DB_TERMINALID + "=?", new String[]{type + "", terminalId}, null, null, null);
        if (cursor.moveToFirst()) {
            noticeMsgSet = new NoticeMsgSet();
            noticeMsgSet.setId(cursor.getInt(cursor.getColumnIndex("id")));
            noticeMsgSet.setTerminalId(cursor.getString(cursor.getColumnIndex(NOTICEMSGSET_DB_TERMINALID)));
            noticeMsgSet.setNoticeType(cursor.getInt(cursor.getColumnIndex(NOTICEMSGSET_DB_NOTICETYPE)));
            noticeMsgSet.setNoticeSet(cursor.getString(cursor.getColumnIndex(NOTICEMSGSET_DB_NOTICESET)));
        }
        cursor.close();
        db.close();
        return noticeMsgSet;
    }

    public long insert(String terminalId, int type, String noticeSet) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(NOTICEMSGSET_DB_TERMINALID, terminalId);
        cv.put(NOTICEMSGSET_DB_NOTICETYPE, type);
        cv.put(NOTICEMSGSET_DB_NOTICESET, noticeSet);
        long row = db.insert(NOTICEMSGSET_DB, null, cv);
        db.close();
        return row;
    }

    /**
     * Only noticeSet changes; the row's terminalId and noticeType stay as inserted.
     */
    public void update(int id, String noticeSet) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "id = ?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(NOTICEMSGSET_DB_NOTICESET, noticeSet);
        db.update(NOTICEMSGSET_DB, cv, where, whereValue);
        db.close();
    }
}
