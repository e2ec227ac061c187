/*
 * Stores one t_TrackCount row per terminal, holding a count date string, a count time as a long
 * and a week count string. Rows are read back by terminalId and rewritten by primary key, and each
 * method opens and closes the database itself.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TrackCountDB extends GKDbHelper {

	public TrackCountDB(Context context) {
		super(context);
	}

	/**
	 * Returns the first row for terminalId only, or null when none matches, so a caller can choose
	 * between insert and update.
	 */
	public TrackCount select(String terminalId) {
		TrackCount trackCount = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "terminalId = ?";
		String[] selectionArgs = { terminalId };
		Cursor cursor = db.query("t_TrackCount", null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			trackCount = new TrackCount();
			trackCount.setId(cursor.getInt(cursor.getColumnIndex("id")));
			trackCount.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
			trackCount.setDate(cursor.getString(cursor.getColumnIndex("countdate")));
			trackCount.setTime(cursor.getLong(cursor.getColumnIndex("counttime")));
			trackCount.setWeekCount(cursor.getString(cursor.getColumnIndex("weekcount")));
		}
		cursor.close();
		db.close();
		return trackCount;
	}

	public long insert(String terminalId, String date, long time, String weekCount) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("countdate", date);
		cv.put("counttime", time);
		cv.put("weekcount", weekCount);
		long row = db.insert("t_TrackCount", null, cv);
		db.close();
		return row;
	}

	/**
	 * Changes the date, time and week count of the row with this id and leaves its terminalId as
	 * stored.
	 */
	public void update(int id, String date, long time, String weekCount) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("countdate", date);
		cv.put("counttime", time);
		cv.put("weekcount", weekCount);
		db.update("t_TrackCount", cv, whereClause, whereArgs);
		db.close();
	}
}
