/*
 * Creates and upgrades the SQLite database "MpgSdk.db" at version 1, which holds two tables.
 * t_account holds a row per unique uuid with session id, nickname, optional avatar, a counter and
 * a timestamp. t_events holds text data with a timestamp. Any version change drops both tables and
 * recreates them empty.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util3.Logger;

public class AccountDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run on existing installs, and that wipes all stored rows.
     */
    private static final int VERSION = 1;

    private static final String DATABASE_NAME = "MpgSdk.db";

    /**
     * Because uuid is UNIQUE, a second insert with the same uuid is rejected. saveAccountCache in
     * AccountManager looks up the uuid first and reuses any row it finds.
     */
    private static final String CREATE_ACCOUNT_TABLE = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s TEXT NOT NULL UNIQUE," +
                    "%s TEXT NOT NULL," +
                    "%s TEXT NOT NULL," +
                    "%s TEXT," +
                    "%s INTEGER NOT NULL," +
                    "%s INTEGER NOT NULL)",
            "t_account", "_id",
            "uuid", "sessionid", "nickName",
            "avatar", "number", "timestamp");

    private static final String DROP_ACCOUNT_TABLE = String.format("DROP TABLE IF EXISTS %s", "t_account");


    public AccountDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNT_TABLE);
        // CREATE_EVENT_TABLE is declared further down, but static constants are set when the class
        // loads, before onCreate can run.
        db.execSQL(CREATE_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e("onUpgrade table =>" + CREATE_ACCOUNT_TABLE);
        db.execSQL(DROP_ACCOUNT_TABLE);
        db.execSQL(CREATE_ACCOUNT_TABLE);

        db.execSQL(DROP_EVENT_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
    }

    private static final String CREATE_EVENT_TABLE = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s TEXT NOT NULL," +
                    "%s INTEGER NOT NULL)",
            "t_events", "_id",
            "data", "timestamp");

    private static final String DROP_EVENT_TABLE = String.format("DROP TABLE IF EXISTS %s", "t_events");
}
