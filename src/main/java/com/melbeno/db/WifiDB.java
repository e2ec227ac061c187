/*
 * Keeps one Wi-Fi entry per terminal in t_Wifi, with name, MAC and password strings. Entries are
 * found by terminalId and changed by primary key, and each method opens and closes the database
 * itself.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WifiDB extends GKDbHelper {

	public WifiDB(Context context) {
		super(context);
	}

	public Wifi select(String terminal) {
		Wifi wifi = null;
		SQLiteDatabase db = getReadableDatabase();

		// The terminal id is bound to the placeholder rather than joined into the SQL text. Only
		// the first matching row is mapped, and null comes back when none matches.
		Cursor cursor = db.rawQuery("select * from t_Wifi where terminalId=?", new String[] { terminal });
		if (cursor.moveToFirst()) {
			wifi = new Wifi();
			wifi.setId(cursor.getInt(cursor.getColumnIndex("id")));
			wifi.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
			wifi.setWifiName(cursor.getString(cursor.getColumnIndex("wifiName")));
			wifi.setWifiMac(cursor.getString(cursor.getColumnIndex("wifiMac")));
			wifi.setWifiPwd(cursor.getString(cursor.getColumnIndex("wifiPwd")));
		}

		cursor.close();
		db.close();
		return wifi;
	}

	/**
	 * Returns the new row id, which SQLiteDatabase.insert gives as -1 when the insert fails.
	 */
	public long insert(String terminalId, String wifiName, String wifiMac, String wifiPwd) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("wifiName", wifiName);
		cv.put("wifiMac", wifiMac);
		cv.put("wifiPwd", wifiPwd);
		long row = db.insert("t_Wifi", null, cv);
		db.close();
		return row;
	}

	/**
	 * Replaces every column of the row with this id, terminalId included.
	 */
	public void update(int id, String terminalId, String wifiName, String wifiMac, String wifiPwd) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("wifiName", wifiName);
		cv.put("wifiMac", wifiMac);
		cv.put("wifiPwd", wifiPwd);
		db.update("t_Wifi", cv, whereClause, whereArgs);
		db.close();
	}
}
