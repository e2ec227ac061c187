/*
 * Keeps one row per terminal in t_TerminalNewPtpMsg holding two message ids, noticeMsgId and
 * readMsgId. Static helpers look up a terminal's row and then insert or update it. Each instance
 * method opens the database, runs one statement and closes it again, so each helper makes separate
 * round trips with no transaction. The three static helpers are synchronized on the class, so
 * within this process one helper's select-then-write cannot interleave with another's.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TerminalNewPtpMsgDB extends GKDbHelper {

	public TerminalNewPtpMsgDB(Context context) {
		super(context);
	}

	/**
	 * Returns only the first row matching terminalId, or null when none exists; the static helpers
	 * take null as the signal to insert.
	 */
	public TerminalNewPtpMsg select(String terminalId) {
		TerminalNewPtpMsg terminalNewPtpMsg = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "terminalId = ?";
		String[] selectionArgs = { terminalId };
		Cursor cursor = db.query("t_TerminalNewPtpMsg", null, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			terminalNewPtpMsg = new TerminalNewPtpMsg();
			terminalNewPtpMsg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			terminalNewPtpMsg.setTerminalId(cursor.getString(cursor
					.getColumnIndex("terminalId")));
			terminalNewPtpMsg.setNoticeMsgId(cursor.getInt(cursor
					.getColumnIndex("noticeMsgId")));
			terminalNewPtpMsg.setReadMsgId(cursor.getInt(cursor
					.getColumnIndex("readMsgId")));
		}
		cursor.close();
		db.close();
		return terminalNewPtpMsg;
	}

	public long insert(String terminalId, int noticeMsgId, int readMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("noticeMsgId", noticeMsgId);
		cv.put("readMsgId", readMsgId);
		long row = db.insert("t_TerminalNewPtpMsg", null, cv);
		db.close();
		return row;
	}

	/**
	 * Overwrites noticeMsgId of the row with this primary key without comparing it to the stored
	 * value.
	 */
	public void updateNoticeMsgId(int id, int noticeMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("noticeMsgId", noticeMsgId);
		db.update("t_TerminalNewPtpMsg", cv, whereClause, whereArgs);
		db.close();
	}
	
	public void updateReadMsgId(int id, int readMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("readMsgId", readMsgId);
		db.update("t_TerminalNewPtpMsg", cv, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * Sets the terminal's noticeMsgId to newMsgId even when it is lower, creating the row with
	 * readMsgId 0 if it is missing. Returns the readMsgId held before the call, or 0 for a new
	 * row.
	 */
	public synchronized static int updateNoticeMsgId(Context context, String terminalId, int newMsgId) {
		int oldReadMsgId = 0;
		TerminalNewPtpMsgDB db = new TerminalNewPtpMsgDB(context);
		TerminalNewPtpMsg terminalNewPtpMsg = db.select(terminalId);

		if (terminalNewPtpMsg == null) {
			db.insert(terminalId, newMsgId, 0);
		} else {
			oldReadMsgId = terminalNewPtpMsg.getReadMsgId();
			db.updateNoticeMsgId(terminalNewPtpMsg.getId(), newMsgId);
		}

		return oldReadMsgId;
	}

	public synchronized static int newNoticeMsgId(Context context, String terminalId, int newMsgId) {
		int oldReadMsgId = 0;
		TerminalNewPtpMsgDB db = new TerminalNewPtpMsgDB(context);
		TerminalNewPtpMsg terminalNewPtpMsg = db.select(terminalId);

		if (terminalNewPtpMsg == null) {
			db.insert(terminalId, newMsgId, 0);
		} else {
			oldReadMsgId = terminalNewPtpMsg.getReadMsgId();
			// Only a larger id replaces the stored one: with noticeMsgId 5 and readMsgId 3, a call
			// with 4 changes nothing and a call with 7 stores 7, and both return 3.
			if (newMsgId > terminalNewPtpMsg.getNoticeMsgId()) {
				db.updateNoticeMsgId(terminalNewPtpMsg.getId(), newMsgId);
			}
		}

		return oldReadMsgId;
	}
	
	public synchronized static int newReadMsgId(Context context, String terminalId, int newMsgId) {
		int oldNoticeMsgId = 0;
		TerminalNewPtpMsgDB db = new TerminalNewPtpMsgDB(context);
		TerminalNewPtpMsg terminalNewPtpMsg = db.select(terminalId);

		// A new row starts with noticeMsgId 0, which matches the 0 returned for it.
		if (terminalNewPtpMsg == null) {
			db.insert(terminalId, 0, newMsgId);
		} else {
			oldNoticeMsgId = terminalNewPtpMsg.getNoticeMsgId();
			// Mirrors newNoticeMsgId: readMsgId only moves forward, and the return value is the
			// notice id stored before this call.
			if (newMsgId > terminalNewPtpMsg.getReadMsgId()) {
				db.updateReadMsgId(terminalNewPtpMsg.getId(), newMsgId);
			}
		}

		return oldNoticeMsgId;
	}
}
