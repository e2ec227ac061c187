/*
 * Keeps a position record per terminal in t_Position: address, time, coordinate text, a GPS flag
 * and a radius, all stored as text. select reads the row for a terminal, insert adds one, and
 * update overwrites a row by the id that select returns. Each method opens and closes the
 * database.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PositionDB extends GKDbHelper {

    public PositionDB(Context context) {
        super(context);
    }


    public Position select(String terminalId) {
        Position position = null;
        SQLiteDatabase db = getReadableDatabase();

        // terminalId is bound as a parameter, not concatenated into the SQL. Returns the first
        // matching row, or null when the terminal has none.
        Cursor cursor = db.rawQuery("select * from " + POSITION_DB + " where terminalId=?", new String[]{terminalId});
        if (cursor.moveToFirst()) {
            position = new Position();
            position.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            position.setTerminalId(cursor.getString(cursor.getColumnIndex(TERMINALID)));
            position.setIsGps(cursor.getString(cursor.getColumnIndex(ISGPS)));
            position.setRadius(cursor.getString(cursor.getColumnIndex(RADIUS)));
            position.setAddress(cursor.getString(cursor.getColumnIndex(POSITION_DB_ADDRESS)));
            // The column is named with a literal because GKDbHelper has no POSITION_ constant for
            // it.
            position.setLastLatLng(cursor.getString(cursor.getColumnIndex("lastLatLng")));
            position.setPositionTime(cursor.getString(cursor.getColumnIndex(POSITION_DB_POSITIONTIME)));
        }
        cursor.close();
        db.close();
        return position;
    }

    /**
     * Argument order differs from column order: address and positionTime come before lastLatLng,
     * isGps and radius. Returns the row id, or -1 on failure.
     */
    public long insert(String terminalId, String address, String positionTime, String lastLatLng, String isGps, String radius) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TERMINALID, terminalId);
        cv.put(ISGPS, isGps);
        cv.put(RADIUS, radius);
        cv.put(POSITION_DB_ADDRESS, address);
        cv.put("lastLatLng", lastLatLng);
        cv.put(POSITION_DB_POSITIONTIME, positionTime);
        long row = db.insert(POSITION_DB, null, cv);
        db.close();
        return row;
    }

    /**
     * Rewrites all six value columns, terminalId included, so every argument must be supplied even
     * when unchanged. A null argument is stored as NULL.
     */
    public void update(int id, String terminalId, String address, String positionTime, String lastLatLng, String isGps, String radius) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "id = ?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(TERMINALID, terminalId);
        cv.put(ISGPS, isGps);
        cv.put(RADIUS, radius);
        cv.put(POSITION_DB_ADDRESS, address);
        cv.put("lastLatLng", lastLatLng);
        cv.put(POSITION_DB_POSITIONTIME, positionTime);
        db.update(POSITION_DB, cv, where, whereValue);
        db.close();
    }
}
