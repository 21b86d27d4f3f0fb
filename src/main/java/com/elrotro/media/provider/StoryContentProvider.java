/*
 * Exposes the SQLite table "track" through a content Uri whose authority is the app package name
 * plus ".story.provider" and whose path is "track". onCreate builds the nested open helper and
 * registers that Uri in the static matcher. Each CRUD method matches the Uri, runs against the
 * track table and, when rows change, notifies observers. Any other Uri throws
 * IllegalStateException.
 */
package com.elrotro.media.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 音乐库 Provider
 */
public class StoryContentProvider extends ContentProvider {

    static final int CODE_TRACK = 1; // 专辑

    /**
     * Static, so every instance of this provider shares one matcher; match returns NO_MATCH for
     * any Uri never added here.
     */
    static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    // 数据库
    private StorySQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is not opened here; the helper opens it on the first
        // getReadableDatabase call.
        helper = new StorySQLiteOpenHelper(getContext());

        // 返回歌单
        matcher.addURI(getContext().getPackageName() + ".story.provider", "track", CODE_TRACK);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase database = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case CODE_TRACK:
                return database.query(
                        TrackTable.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
        }
        throw new IllegalStateException("No matching Uri is found！");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns an empty string for every Uri rather than a MIME type.
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        SQLiteDatabase database = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case CODE_TRACK:
                // SQLiteDatabase.insert returns -1 instead of throwing, for example when class_id
                // repeats the primary key or url or save_path is missing.
                long id = database.insert(TrackTable.TABLE_NAME, null, values);
                if (-1 != id) {
                    // 插入成功通知观察者发生改变
                    uri = uri.buildUpon().appendPath(id + "").build();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return uri;
                }
                return null;
        }
        throw new IllegalStateException("No matching Uri is found！");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase database = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case CODE_TRACK:
                int count = database.delete(TrackTable.TABLE_NAME, selection, selectionArgs);
                // Observers hear nothing when the selection matched no rows; otherwise the Uri
                // passed in is notified unchanged.
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
        }
        throw new IllegalStateException("No matching Uri is found！");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase database = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case CODE_TRACK:
                int count = database.update(TrackTable.TABLE_NAME, values, selection, selectionArgs);
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
        }
        throw new IllegalStateException("No matching Uri is found！");
    }

    static class StorySQLiteOpenHelper extends SQLiteOpenHelper {

        public StorySQLiteOpenHelper(Context context) {
            super(context, StorySQLiteConstant.DB_NAME, null, StorySQLiteConstant.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TrackTable.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the exact step from version 1 to 2 runs; any other version pair leaves the
            // table as it is.
            if (1 == oldVersion && 2 == newVersion) {
                db.execSQL("ALTER TABLE " + TrackTable.TABLE_NAME + " ADD " + TrackTable.COLUMN_NUMJOINSTR + " TEXT;");
                db.execSQL("ALTER TABLE " + TrackTable.TABLE_NAME + " ADD " + TrackTable.COLUMN_POINTPRAISESTR + " TEXT;");
                db.execSQL("ALTER TABLE " + TrackTable.TABLE_NAME + " ADD " + TrackTable.COLUMN_TYPESTR + " TEXT;");
            }
        }
    }
}
