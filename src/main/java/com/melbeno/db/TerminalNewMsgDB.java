/*
 * Tracks two message ids per terminal in t_TerminalNewMsg: noticeMsgId and readMsgId. The instance
 * methods each do one read, insert or single-column update, opening and closing the database per
 * call. The static methods combine them into select-then-write steps that create the row on first
 * use. Because those steps are static synchronized, they lock on the class, so two of them in this
 * process never interleave their read and write.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TerminalNewMsgDB extends GKDbHelper {

	public TerminalNewMsgDB(Context context) {
		super(context);
	}

	/**
	 * Returns only the first row for the terminal, or null when none exists. The static methods
	 * use that null to decide to insert.
	 */
	public TerminalNewMsg select(String terminalId) {
		TerminalNewMsg terminalNewMsg = null;
		SQLiteDatabase db = getReadableDatabase();
		String where = TERMINALNEWMSG_DB_TERMINALID + " = ?";
		String[] whereValue = {terminalId};
		Cursor cursor = db.query(TERMINALNEWMSG_DB, null, where, whereValue, null, null, null);
		if (cursor.moveToFirst()) {
			terminalNewMsg = new TerminalNewMsg();
			terminalNewMsg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			terminalNewMsg.setTerminalId(cursor.getString(cursor.getColumnIndex(TERMINALNEWMSG_DB_TERMINALID)));
			terminalNewMsg.setNoticeMsgId(cursor.getInt(cursor.getColumnIndex(TERMINALNEWMSG_DB_NOTICEMSGID)));
			terminalNewMsg.setReadMsgId(cursor.getInt(cursor.getColumnIndex(TERMINALNEWMSG_DB_READMSGID)));
		}
		cursor.close();
		db.close();
		return terminalNewMsg;
	}

	public long insert(String terminalId, int noticeMsgId, int readMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(TERMINALNEWMSG_DB_TERMINALID, terminalId);
		cv.put(TERMINALNEWMSG_DB_NOTICEMSGID, noticeMsgId);
		cv.put(TERMINALNEWMSG_DB_READMSGID, readMsgId);
		long row = db.insert(TERMINALNEWMSG_DB, null, cv);
		db.close();
		return row;
	}

	public void updateNoticeMsgId(int id, int noticeMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "id = ?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(TERMINALNEWMSG_DB_NOTICEMSGID, noticeMsgId);
		db.update(TERMINALNEWMSG_DB, cv, where, whereValue);
		db.close();
	}

	public void updateReadMsgId(int id, int readMsgId) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "id = ?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(TERMINALNEWMSG_DB_READMSGID, readMsgId);
		db.update(TERMINALNEWMSG_DB, cv, where, whereValue);
		db.close();
	}

	/**
	 * Sets noticeMsgId to newMsgId whether it is higher or lower, and returns the stored
	 * readMsgId. For a new row that is 0, the value just inserted.
	 */
	public static synchronized int updateNoticeMsgId(Context context, String terminalId, int newMsgId) {
		int readMsgId = 0;
		TerminalNewMsgDB db = new TerminalNewMsgDB(context);
		TerminalNewMsg terminalNewMsg = db.select(terminalId);
		if (terminalNewMsg == null) {
			db.insert(terminalId, newMsgId, 0);
		} else {
			readMsgId = terminalNewMsg.getReadMsgId();
			db.updateNoticeMsgId(terminalNewMsg.getId(), newMsgId);
		}
		return readMsgId;
	}

	/**
	 * Like the method above, but only raises noticeMsgId. With a stored notice of 5 and a read of
	 * 3, newMsgId 4 leaves 5 and returns 3, while newMsgId 7 stores 7 and still returns 3.
	 */
	public static synchronized int newNoticeMsgId(Context context, String terminalId, int newMsgId) {
		int readMsgId = 0;
		TerminalNewMsgDB db = new TerminalNewMsgDB(context);
		TerminalNewMsg terminalNewMsg = db.select(terminalId);
		if (terminalNewMsg == null) {
			db.insert(terminalId, newMsgId, 0);
		} else {
			readMsgId = terminalNewMsg.getReadMsgId();
			if (newMsgId > terminalNewMsg.getNoticeMsgId())
				db.updateNoticeMsgId(terminalNewMsg.getId(), newMsgId);
		}
		return readMsgId;
	}

	/**
	 * Mirror of newNoticeMsgId for the read id: it only raises readMsgId and returns the stored
	 * noticeMsgId. It returns 0 when the row is created, since the new row's noticeMsgId is 0.
	 */
	public static synchronized int newReadMsgId(Context context, String terminalId, int newMsgId) {
		int noticeMsgId = 0;
		TerminalNewMsgDB db = new TerminalNewMsgDB(context);
		TerminalNewMsg terminalNewMsg = db.select(terminalId);
		if (terminalNewMsg == null) {
			db.insert(terminalId, 0, newMsgId);
		} else {
			noticeMsgId = terminalNewMsg.getNoticeMsgId();
			if (newMsgId > terminalNewMsg.getReadMsgId())
				db.updateReadMsgId(terminalNewMsg.getId(), newMsgId);
		}
		return noticeMsgId;
	}
}
