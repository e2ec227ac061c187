/*
 * Defines the SQLite schema of the app's local "melbeno" database: table and column names as
 * public constants, the CREATE statements for a new file, and the steps that bring an older file
 * up to version 5. SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade
 * when the stored version is lower than the one passed to the constructor, so both paths must end
 * with the same set of tables. Subclasses build their queries from these constants, so each
 * constant must match the column text in the CREATE statements exactly.
 */
package com.melbeno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every table helper in this package extends this class, so they all open the same "melbeno"
 * database and share this schema and upgrade path.
 */
public class GKDbHelper extends SQLiteOpenHelper {

    public static final String USER_DB = "t_User";
    public static final String USER_DB_CODE = "code";
    public static final String USER_DB_PASSWORD = "password";
    public static final String USER_DB_LASTLATLNG = "lastLatLng";
    public static final String USER_DB_REMEMBERPW = "rememberPw";

    public static final String SYNCMSG_DB = "t_SyncMsg";
    public static final String SYNCMSG_DB_TERMINALID = "terminalId";
    public static final String SYNCMSG_DB_DATE = "syncdate";
    public static final String SYNCMSG_DB_COUNT = "synccount";
    public static final String SYNCMSG_DB_TYPE = "synctype";

    public static final String TRACKCOUNT_DB = "t_TrackCount";
    public static final String TRACKCOUNT_DB_TERMINALID = "terminalId";
    public static final String TRACKCOUNT_DB_DATE = "countdate";
    public static final String TRACKCOUNT_DB_TIME = "counttime";
    public static final String TRACKCOUNT_DB_WEEKCOUNT = "weekcount";

    public static final String LANGUAGE_DB = "t_Language";
    public static final String LANGUAGE_DB_LANGUAGE = "language";

    public static final String TERMINALUSERINFO_DB = "t_TerminalUserInfo";
    public static final String TERMINALUSERINFO_DB_TERMINALID = "terminalId";
    public static final String TERMINALUSERINFO_DB_NICKNAME = "nickName";
    public static final String TERMINALUSERINFO_DB_ICON = "icon";
    public static final String TERMINALUSERINFO_DB_PHONENO = "phoneNo";

    public static final String TERMINALNEWMSG_DB = "t_TerminalNewMsg";
    public static final String TERMINALNEWMSG_DB_TERMINALID = "terminalId";
    public static final String TERMINALNEWMSG_DB_NOTICEMSGID = "noticeMsgId";
    public static final String TERMINALNEWMSG_DB_READMSGID = "readMsgId";

    public static final String TERMINALNEWPTPMSG_DB = "t_TerminalNewPtpMsg";
    public static final String TERMINALNEWPTPMSG_DB_TERMINALID = "terminalId";
    public static final String TERMINALNEWPTPMSG_DB_NOTICEMSGID = "noticeMsgId";
    public static final String TERMINALNEWPTPMSG_DB_READMSGID = "readMsgId";

    public static final String NOTICEMSGSET_DB = "t_NoticeMsgSet";
    public static final String NOTICEMSGSET_DB_TERMINALID = "terminalId";
    public static final String NOTICEMSGSET_DB_NOTICETYPE = "noticeType";
    public static final String NOTICEMSGSET_DB_NOTICESET = "noticeSet";

    public static final String POSITION_DB = "t_Position";
    /**
     * ID and TERMINALID carry no table prefix because "id" and "terminalId" are spelled the same
     * in every table that has them; PositionDB uses them for t_Position. t_User and t_Language
     * have no terminalId column.
     */
    public static final String ID = "id";
    public static final String TERMINALID = "terminalId";
    public static final String ISGPS = "isGps";
    public static final String RADIUS = "radius";
    public static final String POSITION_DB_ADDRESS = "address";
    public static final String POSITION_DB_POSITIONTIME = "positionTime";

    public static final String WIFI_DB = "t_Wifi";
    public static final String WIFI_NAME = "wifiName";
    public static final String WIFI_MAC = "wifiMac";
    public static final String WIFI_PWD = "wifiPwd";

    public GKDbHelper(Context context) {
        // Version 5 is the schema level onCreate produces. Raising it makes SQLiteOpenHelper call
        // onUpgrade with the stored number, so a new table needs both a CREATE in onCreate and a
        // matching step in onUpgrade. A null factory means the default cursor type.
        super(context, "melbeno", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement integer id. The subclasses read it back in select and
        // pass it to their update methods to target one row.
        String sql = "CREATE TABLE t_User (id INTEGER primary key autoincrement, code TEXT, password TEXT, lastLatLng TEXT, rememberPw INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_SyncMsg (id INTEGER primary key autoincrement, terminalId TEXT, syncdate TEXT, synccount INTEGER, synctype INTEGER);";
        db.execSQL(sql);
        // counttime is declared BIGINT, which SQLite gives integer affinity, so it holds 64-bit
        // integers.
        sql = "CREATE TABLE t_TrackCount (id INTEGER primary key autoincrement, terminalId TEXT, countdate TEXT, counttime BIGINT, weekcount TEXT);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_Language (id INTEGER primary key autoincrement, language INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_TerminalUserInfo (id INTEGER primary key autoincrement, terminalId TEXT, nickName TEXT, icon TEXT, phoneNo TEXT);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_TerminalNewMsg (id INTEGER primary key autoincrement, terminalId TEXT, noticeMsgId INTEGER, readMsgId INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_TerminalNewPtpMsg (id INTEGER primary key autoincrement, terminalId TEXT, noticeMsgId INTEGER, readMsgId INTEGER);";
        db.execSQL(sql);
        sql = "CREATE TABLE t_NoticeMsgSet (id INTEGER primary key autoincrement, terminalId TEXT, noticeType INTEGER, noticeSet TEXT);";
        db.execSQL(sql);
        // t_Position has a lastLatLng column with no POSITION_ constant. The name equals
        // USER_DB_LASTLATLNG's value, and PositionDB writes it with the literal string.
        sql = "CREATE TABLE t_Position (id INTEGER primary key autoincrement, terminalId TEXT, isGps TEXT, radius TEXT, address TEXT, lastLatLng TEXT, positionTime TEXT);";
        db.execSQL(sql);
        // t_Wifi also has a terminalId column with no WIFI_ constant; TERMINALID matches it.
        sql = "CREATE TABLE t_Wifi (id INTEGER primary key autoincrement, terminalId TEXT, wifiName TEXT, wifiMac TEXT, wifiPwd TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The statements here differ by starting version, and the checks below add the rest.
        // Upgrading from 1 adds phoneNo to t_TerminalUserInfo and creates t_TerminalNewPtpMsg and
        // t_NoticeMsgSet here, then t_Position and t_Wifi below. That ends with the same ten
        // tables as onCreate.
        if (oldVersion == 1) {
            String sql = "ALTER TABLE t_TerminalUserInfo ADD COLUMN phoneNo TEXT;";
            db.execSQL(sql);
            sql = "CREATE TABLE t_TerminalNewPtpMsg (id INTEGER primary key autoincrement, terminalId TEXT, noticeMsgId INTEGER, readMsgId INTEGER);";
            db.execSQL(sql);
            sql = "CREATE TABLE t_NoticeMsgSet (id INTEGER primary key autoincrement, terminalId TEXT, noticeType INTEGER, noticeSet TEXT);";
            db.execSQL(sql);
        } else if (oldVersion == 2) {
            // A version 2 database already has t_TerminalNewPtpMsg and phoneNo, so only
            // t_NoticeMsgSet is added here before the shared steps below.
            String sql = "CREATE TABLE t_NoticeMsgSet (id INTEGER primary key autoincrement, terminalId TEXT, noticeType INTEGER, noticeSet TEXT);";
            db.execSQL(sql);
        }
        // Later steps also apply to older versions so every missing table is created
        if (oldVersion <= 3) {
            // Reached for versions 1 to 3. The statement matches onCreate's t_Position, so
            // upgraded and new databases have the same columns.
            String sql = "CREATE TABLE t_Position (id INTEGER primary key autoincrement, terminalId TEXT, isGps TEXT, radius TEXT, address TEXT, lastLatLng TEXT, positionTime TEXT);";
            db.execSQL(sql);
        }
        if (oldVersion <= 4) {
            // Reached for every version below 5, so upgrading from 4 runs only this statement.
            String sql = "CREATE TABLE t_Wifi (id INTEGER primary key autoincrement, terminalId TEXT, wifiName TEXT, wifiMac TEXT, wifiPwd TEXT);";
            db.execSQL(sql);
        }
    }
}
