/*
 * Stores rows in the single table named by SensorsDataHelper.tableName through a provider that
 * ignores the URI path: query, insert and delete all act on that table. Each inserted row gets a
 * fresh hyphen-free UUID, and only a successful insert sends a change notification. Update writes
 * nothing and returns 0.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.UUID;

public class SensorsDataContentProvider extends ContentProvider {
    private SensorsDataHelper databaseHelper;
    @Override
    public boolean onCreate() {
        // A new helper is created for each instance, unlike the static helper in
        // LogContentProvider.
        this.databaseHelper = new SensorsDataHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every URI reaches the same table; the caller's filters and sort order are passed through
        // unchanged.
        return this.databaseHelper.getReadableDatabase().query(SensorsDataHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "SensorsData";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
        // Overwrites any caller-supplied uuid with a random UUID whose hyphens are removed,
        // leaving 32 hexadecimal characters.
        values.put("uuid", UUID.randomUUID().toString().replaceAll("-", ""));
        long insert = writableDatabase.insert(SensorsDataHelper.tableName, null, values);
        if (-1 != insert) {
            // The notification uses the caller's URI as given, with no row id appended.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ContentUris.withAppendedId(uri, insert);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return this.databaseHelper.getWritableDatabase().delete(SensorsDataHelper.tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
