/*
 * Reads and writes the user row in t_User: login code, password, an int rememberPw flag and the
 * last position string. Every method opens and closes the database itself.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDB extends GKDbHelper {

	public UserDB(Context context) {
		super(context);
	}

	/**
	 * Queries the table with no filter and maps only its first row, so the table is treated as
	 * holding one user; returns null when it is empty.
	 */
	public User select() {
		User user = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("t_User", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			user = new User();
			user.setId(cursor.getInt(cursor.getColumnIndex("id")));
			user.setCode(cursor.getString(cursor.getColumnIndex("code")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			user.setRememberPw(cursor.getInt(cursor.getColumnIndex("rememberPw")));
			user.setLastLatLng(cursor.getString(cursor.getColumnIndex("lastLatLng")));
		}
		cursor.close();
		db.close();
		return user;
	}

	public long insert(String code, String password, int rememberPw, String lastLatLng) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("password", password);
		cv.put("rememberPw", rememberPw);
		cv.put("lastLatLng", lastLatLng);
		long row = db.insert("t_User", null, cv);
		db.close();
		return row;
	}

	/**
	 * Rewrites all four stored fields of the row with this primary key; if no row has that id,
	 * nothing changes.
	 */
	public void update(int id, String code, String password, int rememberPw, String lastLatLng) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("password", password);
		cv.put("rememberPw", rememberPw);
		cv.put("lastLatLng", lastLatLng);
		db.update("t_User", cv, whereClause, whereArgs);
		db.close();
	}
}
