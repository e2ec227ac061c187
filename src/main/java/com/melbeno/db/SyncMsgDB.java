/*
 * Records a date text and a count per terminal and sync type in t_SyncMsg. select finds the row
 * for that pair, insert creates it, and update changes its date and count by id. Each call opens
 * and closes the database.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SyncMsgDB extends GKDbHelper {
    /**
     * Values stored in synctype; select and insert take one of them as type.
     */
    public static int TYPE_ACT = 1;
    public static int TYPE_TRACK = 2;
    public static int TYPE_ALLOWREQUEST = 3;
    public static int TYPE_PHOTO = 4;

    public SyncMsgDB(Context context) {
        super(context);
    }


    public SyncMsg select(String terminalId, int type) {
        SyncMsg syncMsg = null;
        SQLiteDatabase db = getReadableDatabase();

        // Both conditions must match. type is bound as its decimal string, so TYPE_PHOTO selects
        // rows whose synctype is 4. Only the first matching row is returned, or null when none
        // matches.
        Cursor cursor = db.query(SYNCMSG_DB, null, SYNCMSG_DB_TYPE + "=? and " + SYNCMSG_DB_TERMINALID + "=?", new String[]{type + "", terminalId}, null, null, null);
        if (cursor.moveToFirst()) {
            syncMsg = new SyncMsg();
            syncMsg.setId(cursor.getInt(cursor.getColumnIndex("id")));
            syncMsg.setTerminalId(cursor.getString(cursor.getColumnIndex(SYNCMSG_DB_TERMINALID)));
            syncMsg.setDate(cursor.getString(cursor.getColumnIndex(SYNCMSG_DB_DATE)));
            syncMsg.setCount(cursor.getInt(cursor.getColumnIndex(SYNCMSG_DB_COUNT)));
            syncMsg.setType(cursor.getInt(cursor.getColumnIndex(SYNCMSG_DB_TYPE)));
        }
        cursor.close();
        db.close();
        return syncMsg;
    }

    public long insert(String terminalId, String date, int count, int type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SYNCMSG_DB_TERMINALID, terminalId);
        cv.put(SYNCMSG_DB_DATE, date);
        cv.put(SYNCMSG_DB_COUNT, count);
        cv.put(SYNCMSG_DB_TYPE, type);
        long row = db.insert(SYNCMSG_DB, null, cv);
        db.close();
        return row;
    }

    /**
     * Leaves terminalId and synctype unchanged, so the row keeps the pair that select found it by.
     */
    public void update(int id, String date, int count) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "id = ?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(SYNCMSG_DB_DATE, date);
        cv.put(SYNCMSG_DB_COUNT, count);
        db.update(SYNCMSG_DB, cv, where, whereValue);
        db.close();
    }
}
