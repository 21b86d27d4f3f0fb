/*
 * Opens a one-table SQLite database of recorded actions and creates the table the first time it is
 * used; contentUri is a public address for this data.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SensorsDataHelper extends SQLiteOpenHelper {
    static String databaseName = "SensorsData.sqlite";
    public static Uri contentUri = Uri.parse("content://com.elrotro.appstore.ma.sensors_data_cp");
    static int databaseVersion = 1;
    static String tableName = "data";

    public SensorsDataHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // eventTime defaults to the local insertion time as year-month-day hour:minute:second, uid
        // to 0 and appVer to 1, so inserts must supply actionId, appChannel and uuid.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id INTEGER PRIMARY KEY," + "uid INTEGER DEFAULT 0," + "actionId TEXT NOT NULL," + "eventTime TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%S',datetime('now','localtime')))," + "appChannel TEXT NOT NULL," + "appVer INTEGER DEFAULT 1," + "uuid TEXT NOT NULL" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
