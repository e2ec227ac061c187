/*
 * Stores per-terminal profile rows in t_TerminalUserInfo (nickname, icon and phone number) and
 * maps the in-memory icon plus icon type onto one stored icon column. On write, any icon type
 * other than the system constant is saved with the marker "csimg_" in front. On read, a stored
 * value containing the marker comes back without it and typed custom, and any other value comes
 * back unchanged and typed system. Every method opens and closes the database itself.
 */
package com.melbeno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melbeno.constant.StringConstant;

import java.util.ArrayList;
import java.util.List;

public class TerminalUserInfoDB extends GKDbHelper {

	public TerminalUserInfoDB(Context context) {
		super(context);
	}

	/**
	 * Reads every row in query order into a new list, and returns an empty list when the table has
	 * no rows.
	 */
	public List<TerminalUserInfo> selectAll() {
		List<TerminalUserInfo> terminalUserInfoList = new ArrayList<TerminalUserInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("t_TerminalUserInfo", null, null, null, null, null, null);
		if(cursor.moveToFirst()) {
			TerminalUserInfo terminalUserInfo = null;
			int l = cursor.getCount();
			// Runs getCount times from the first row, moving the cursor one row forward after each
			// object is built.
			for(int i = 0; i < l; i++) {
				terminalUserInfo = new TerminalUserInfo();
				terminalUserInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				terminalUserInfo.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
				terminalUserInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				// A stored "csimg_abc" yields icon "abc" with the custom type; the substring drops
				// as many leading characters as the marker has.
				if(icon.indexOf("csimg_") >= 0) {
					terminalUserInfo.setIcon(icon.substring("csimg_".length()));
					terminalUserInfo.setIconType(StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM);
				} else {
					terminalUserInfo.setIcon(icon);
					terminalUserInfo.setIconType(StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM);
				}
				terminalUserInfo.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
				
				terminalUserInfoList.add(terminalUserInfo);
				cursor.move(1);
			}
		}
		cursor.close();
		db.close();
		return terminalUserInfoList;
	}
	
	/**
	 * Returns only the first row for terminalId, or null when no row matches.
	 */
	public TerminalUserInfo select(String terminalId) {
		TerminalUserInfo terminalUserInfo = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "terminalId = ?";
		String[] selectionArgs = {terminalId};
		Cursor cursor = db.query("t_TerminalUserInfo", null, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()) {
			terminalUserInfo = new TerminalUserInfo();
			terminalUserInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			terminalUserInfo.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
			terminalUserInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			if(icon.indexOf("csimg_") >= 0) {
				terminalUserInfo.setIcon(icon.substring("csimg_".length()));
				terminalUserInfo.setIconType(StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM);
			} else {
				terminalUserInfo.setIcon(icon);
				terminalUserInfo.setIconType(StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM);
			}
			terminalUserInfo.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
		}
		cursor.close();
		db.close();
		return terminalUserInfo;
	}
	
	public long insert(String terminalId, String nickName, String icon, int iconType, String phoneNo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("nickName", nickName);
		// Only the system type stores the icon as given. Icon "abc" with any other type is stored
		// as "csimg_abc", which the select methods decode back to the custom type.
		if(iconType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM) {
			cv.put("icon", icon);
		} else {
			cv.put("icon", "csimg_" + icon);
		}
		cv.put("phoneNo", phoneNo);
		long row = db.insert("t_TerminalUserInfo", null, cv);
		db.close();
		return row;
	}
	
	/**
	 * Rewrites every column of the row with this primary key, terminalId included, using the same
	 * icon marker rule as insert.
	 */
	public void update(int id, String terminalId, String nickName, String icon, int iconType, String phoneNo) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("terminalId", terminalId);
		cv.put("nickName", nickName);
		if(iconType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM) {
			cv.put("icon", icon);
		} else {
			cv.put("icon", "csimg_" + icon);
		}
		cv.put("phoneNo", phoneNo);
		db.update("t_TerminalUserInfo", cv, whereClause, whereArgs);
		db.close();
	}
		
}
