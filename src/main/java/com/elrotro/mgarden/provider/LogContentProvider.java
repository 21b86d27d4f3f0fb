/*
 * Exposes a set of SQLite log tables through one content provider. A UriMatcher maps each table
 * path, and some "<table>/init" paths, to a LogContract code. Query, insert, update and delete
 * each switch on that code to pick the table, fill in default or forced columns, and then call
 * SQLiteDatabase. All instances share one static LogDbHelper that onCreate creates and the other
 * methods use without a null check. Successful writes send change notifications on derived URIs
 * (the row id, or an "/update" or "/delete" suffix) so observers can tell kinds of change apart.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class LogContentProvider extends ContentProvider {
  /**
   * Static, so every instance of this provider in the process shares one helper and one database
   * connection; it is created once, in onCreate.
   */
  static LogDbHelper databaseHelper;
  static final UriMatcher uriMatcher;

  static {
    // Built once when the class loads; a path that matches nothing yields NO_MATCH, which falls to
    // the default branch of each switch and raises IllegalArgumentException.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(LogContract.authority, LogContract.recClassTable, LogContract.recClassCode);
    uriMatcher.addURI(LogContract.authority, LogContract.recChTable, LogContract.recChCode);
    uriMatcher.addURI(LogContract.authority, LogContract.recWrongTable, LogContract.recWrongCode);
    uriMatcher.addURI(LogContract.authority, LogContract.chCoinTable, LogContract.chCoinCode);
    uriMatcher.addURI(LogContract.authority, LogContract.analyzeDataTable, LogContract.analyzeDataCode);
    uriMatcher.addURI(LogContract.authority, LogContract.updateClassTable, LogContract.updateClassCode);
    uriMatcher.addURI(LogContract.authority, LogContract.updateChTable, LogContract.updateChCode);
    // The "/init" variants add a second path segment under the table and get their own codes. Only
    // insert and update have cases for them, so query and delete reject them.
    uriMatcher.addURI(LogContract.authority, LogContract.updateChTable + "/init", LogContract.updateChInitCode);
    uriMatcher.addURI(LogContract.authority, LogContract.updateClassTable + "/init", LogContract.updateClassInitCode);
    uriMatcher.addURI(LogContract.authority, LogContract.babyInfoTable, LogContract.babyInfoCode);
    uriMatcher.addURI(LogContract.authority, LogContract.propConfigTable, LogContract.propConfigCode);
    uriMatcher.addURI(LogContract.authority, LogContract.propLogTable, LogContract.propLogCode);
    uriMatcher.addURI(LogContract.authority, LogContract.propLogTable + "/init", LogContract.propLogInitCode);
    uriMatcher.addURI(LogContract.authority, LogContract.reviewLogTable + "/init", LogContract.reviewLogInitCode);
    uriMatcher.addURI(LogContract.authority, LogContract.reviewLogTable, LogContract.reviewLogCode);
    uriMatcher.addURI(LogContract.authority, LogContract.writingRecordTable + "/init", LogContract.writingRecordInitCode);
    uriMatcher.addURI(LogContract.authority, LogContract.writingRecordTable, LogContract.writingRecordCode);
    uriMatcher.addURI(LogContract.authority, LogContract.firstOpenTable, LogContract.firstOpenCode);
  }

  @Override
  public boolean onCreate() {
    // The null check keeps the first helper when several instances are created or onCreate runs
    // more than once.
    if (databaseHelper == null) {
      databaseHelper = new LogDbHelper(getContext());
    }
    // Always true at this point, because the helper either already existed or was just assigned.
    return (databaseHelper != null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor;
    SQLiteDatabase db;

    // The readable database is opened before matching, so even a URI that then throws has already
    // opened it.
    db = databaseHelper.getReadableDatabase();
    // Every case passes the caller's projection, selection, arguments and sort order straight
    // through, with no grouping; no notification URI is set on the returned cursor.
    switch (uriMatcher.match(uri)) {

      case LogContract.updateChCode:
        cursor = db.query(LogContract.updateChTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.updateClassCode:
        cursor = db.query(LogContract.updateClassTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.recClassCode:
        cursor = db.query(LogContract.recClassTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.recChCode:
        cursor = db.query(LogContract.recChTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.recWrongCode:
        cursor = db.query(LogContract.recWrongTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.chCoinCode:
        cursor = db.query(LogContract.chCoinTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.analyzeDataCode:
        cursor = db.query(LogContract.analyzeDataTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.babyInfoCode:
        cursor = db.query(LogContract.babyInfoTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.propLogCode:
        cursor = db.query(LogContract.propLogTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.propConfigCode:
        cursor = db.query(LogContract.propConfigTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.reviewLogCode:
        cursor = db.query(LogContract.reviewLogTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.writingRecordCode:
        cursor = db.query(LogContract.writingRecordTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      case LogContract.firstOpenCode:
        cursor = db.query(LogContract.firstOpenTable, projection, selection, selectionArgs, null, null, sortOrder);
        break;

      default:
        // Unregistered paths and all "/init" paths end here.
        throw new IllegalArgumentException("Undefined URI: " + uri);
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    // All the listed codes share one directory MIME type. Any code not listed, including the
    // writing record, first open and "/init" codes, throws.
    switch (uriMatcher.match(uri)) {

      case LogContract.typeCheckCode:
      case LogContract.updateClassCode:
      case LogContract.updateChCode:
      case LogContract.recClassCode:
      case LogContract.recChCode:
      case LogContract.recWrongCode:
      case LogContract.chCoinCode:
      case LogContract.analyzeDataCode:
      case LogContract.babyInfoCode:
      case LogContract.propLogCode:
      case LogContract.propConfigCode:
      case LogContract.reviewLogCode:
        return "vnd.android.cursor.dir/com.elrotro.provider";

      default:
        throw new IllegalArgumentException("Unknown URI" + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db;
    long id;
    // 为 true 时不通知原 uri
    boolean isNeedNotifyUri = false;

    // Opened before the match, as in query; each case below must assign id, where -1 from
    // SQLiteDatabase.insert means the insert failed.
    db = databaseHelper.getWritableDatabase();

    switch (uriMatcher.match(uri)) {

      case LogContract.updateClassCode:
        // Forced values overwrite anything the caller put in, so every plain insert into this
        // table is marked for sync and stamped with the current time.
        values.put("is_need_sync", 1);
        values.put("modification_time", System.currentTimeMillis());
        id = db.insert(LogContract.updateClassTable, null, values);
        if (-1L != id) {
          // This extra "/update" notification is sent only on success, in addition to the ones
          // after the switch; for example, row 7 triggers update_class/update, update_class and
          // update_class/7.
          getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
        }
        break;

      case LogContract.updateChCode:
        values.put("is_need_sync", 1);
        values.put("modification_time", System.currentTimeMillis());
        id = db.insert(LogContract.updateChTable, null, values);
        if (-1L != id) {
          getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
        }
        break;

      // The init insert stamps only modification_time and keeps whatever is_need_sync the caller
      // gave. Setting the flag means only the row-id URI is notified below.
      case LogContract.updateChInitCode:
        values.put("modification_time", System.currentTimeMillis());
        id = db.insert(LogContract.updateChTable, null, values);
        isNeedNotifyUri = true;
        break;

      case LogContract.updateClassInitCode:
        values.put("modification_time", System.currentTimeMillis());
        id = db.insert(LogContract.updateClassTable, null, values);
        isNeedNotifyUri = true;
        break;

      case LogContract.firstOpenCode:
        id = db.insert(LogContract.firstOpenTable, null, values);
        break;
      case LogContract.recClassCode:
        // A play_id is generated only when absent, so a caller can pass its own to group several
        // rows under one id.
        if (!values.containsKey("play_id")) {
            values.put("play_id", UUID.randomUUID().toString());
        }
        id = db.insert(LogContract.recClassTable, null, values);
        break;

      case LogContract.recChCode:
        if (!values.containsKey("play_id")) {
          values.put("play_id", UUID.randomUUID().toString());
        }
        id = db.insert(LogContract.recChTable, null, values);
        break;

      case LogContract.recWrongCode:
        if (!values.containsKey("play_id")) {
          values.put("play_id", UUID.randomUUID().toString());
        }
        id = db.insert(LogContract.recWrongTable, null, values);
        break;

      case LogContract.chCoinCode:
        // Preset to -1 so that a missing or non-positive coin amount skips the insert; for
        // example, u_ch_coin 0 returns null and sends no notification.
        id = -1;
        if (values.containsKey("u_ch_coin") && values.getAsInteger("u_ch_coin") > 0) {
          id = db.insert(LogContract.chCoinTable, null, values);
        }
        break;

      case LogContract.analyzeDataCode:
        id = db.insert(LogContract.analyzeDataTable, null, values);
        break;

      case LogContract.babyInfoCode:
        id = db.insert(LogContract.babyInfoTable, null, values);
        break;

      case LogContract.propLogCode:
        id = db.insert(LogContract.propLogTable, null, values);
        break;

      case LogContract.propConfigCode:
        id = db.insert(LogContract.propConfigTable, null, values);
        break;

      case LogContract.propLogInitCode:
        // This table uses the camel-case isNeedSync column, and init rows are forced to 0 here.
        values.put("isNeedSync", 0);
        id = db.insert(LogContract.propLogTable, null, values);
        isNeedNotifyUri = true;
        break;

      case LogContract.reviewLogCode:
        // createTime and updateTime each default to the current time when absent, read by separate
        // calls, so the two can differ slightly.
        if (!values.containsKey("createTime")) {
          values.put("createTime", System.currentTimeMillis());
        }
        if(!values.containsKey("updateTime")){
          values.put("updateTime", System.currentTimeMillis());
        }
        //clzId,clzType都要存储
        if(!values.containsKey("clzId") && values.containsKey("clzType")){
          // Mirrors one id column into the other as a string; for example, clzType 5 alone also
          // stores clzId "5". If both are present neither changes, and if neither is present
          // nothing is added.
          values.put("clzId", "" + values.get("clzType"));
        }
        if(!values.containsKey("clzType") && values.containsKey("clzId")){
          values.put("clzType", "" + values.get("clzId"));
        }

        id = db.insert(LogContract.reviewLogTable, null, values);
        break;

      case LogContract.reviewLogInitCode:
        // Init review rows are forced to is_need_sync 0, and unlike the plain insert they get no
        // createTime or updateTime defaults.
        values.put("is_need_sync", 0);
        if(!values.containsKey("clzId") && values.containsKey("clzType")){
          values.put("clzId", "" + values.get("clzType"));
        }
        if(!values.containsKey("clzType") && values.containsKey("clzId")){
          values.put("clzType", "" + values.get("clzId"));
        }
        id = db.insert(LogContract.reviewLogTable, null, values);
        isNeedNotifyUri = true;
        break;

      case LogContract.writingRecordCode:
        // endTime defaults to now, and pkgName defaults to this app's own package name.
        if (!values.containsKey("endTime")) {
          values.put("endTime", System.currentTimeMillis());
        }
        if (!values.containsKey("pkgName")) {
          values.put("pkgName", getContext().getPackageName());
        }
        id = db.insert(LogContract.writingRecordTable, null, values);
        if (-1L != id) {
          // Like the update tables, a successful insert here also notifies "<uri>/update".
          getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
        }
        break;

      // Same defaults as the plain writing record insert, but with no "/update" notification.
      // isNeedNotifyUri stays false, so the "/init" URI itself is still notified below.
      case LogContract.writingRecordInitCode:
        if (!values.containsKey("endTime")) {
          values.put("endTime", System.currentTimeMillis());
        }
        if (!values.containsKey("pkgName")) {
          values.put("pkgName", getContext().getPackageName());
        }
        id = db.insert(LogContract.writingRecordTable, null, values);
        break;

      default:
        throw new IllegalArgumentException("Undefined URI: " + uri);
    }
    // On success, the URI that was called is notified unless the flag is set; the row URI is
    // always notified and then returned. For example, rec_class with id 12 notifies rec_class and
    // rec_class/12 and returns rec_class/12. For "/init" URIs the id is appended after "init". On
    // failure nothing is notified and null is returned.
    if (-1L != id) {
      if (!isNeedNotifyUri) {
        getContext().getContentResolver().notifyChange(uri, null);
      }
      getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, id), null);
      return ContentUris.withAppendedId(uri, id);
    } else {
      return null;
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db;
    int rowsEffected;

    // As in query, "/init" codes have no case here and throw.
    db = databaseHelper.getWritableDatabase();
    switch (uriMatcher.match(uri)) {

      case LogContract.updateChCode:
        rowsEffected = db.delete(LogContract.updateChTable, selection, selectionArgs);
        break;

      case LogContract.updateClassCode:
        rowsEffected = db.delete(LogContract.updateClassTable, selection, selectionArgs);
        break;

      case LogContract.recClassCode:
        rowsEffected = db.delete(LogContract.recClassTable, selection, selectionArgs);
        break;

      case LogContract.recChCode:
        rowsEffected = db.delete(LogContract.recChTable, selection, selectionArgs);
        break;

      case LogContract.recWrongCode:
        rowsEffected = db.delete(LogContract.recWrongTable, selection, selectionArgs);
        break;

      case LogContract.chCoinCode:
        rowsEffected = db.delete(LogContract.chCoinTable, selection, selectionArgs);
        break;

      case LogContract.analyzeDataCode:
        rowsEffected = db.delete(LogContract.analyzeDataTable, selection, selectionArgs);
        break;

      case LogContract.babyInfoCode:
        rowsEffected = db.delete(LogContract.babyInfoTable, selection, selectionArgs);
        break;

      case LogContract.propLogCode:
        rowsEffected = db.delete(LogContract.propLogTable, selection, selectionArgs);
        break;

      case LogContract.propConfigCode:
        rowsEffected = db.delete(LogContract.propConfigTable, selection, selectionArgs);
        break;

      case LogContract.firstOpenCode:
        rowsEffected = db.delete(LogContract.firstOpenTable, selection, selectionArgs);
        break;

      case LogContract.reviewLogCode:
        rowsEffected = db.delete(LogContract.reviewLogTable, selection, selectionArgs);
        break;

      case LogContract.writingRecordCode:
        rowsEffected = db.delete(LogContract.writingRecordTable, selection, selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Undefined URI: " + uri);
    }
    // Only "<uri>/delete" is notified, and only when rows were removed; an observer on the plain
    // table URI sees it only if it registered for descendants.
    if (rowsEffected > 0) {
      getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("delete").build(), null);
    }
    return rowsEffected;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db;
    int rowsEffected;

    // The update cases mirror insert's forced and default columns, with a few differences noted
    // below.
    db = databaseHelper.getWritableDatabase();
    switch (uriMatcher.match(uri)) {

      case LogContract.updateChCode:
        // The same forced sync flag and timestamp as insert, so any edit through the plain path
        // marks matching rows for sync.
        values.put("is_need_sync", 1);
        values.put("modification_time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.updateChTable, values, selection, selectionArgs);
        break;

      case LogContract.updateClassCode:
        values.put("is_need_sync", 1);
        values.put("modification_time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.updateClassTable, values, selection, selectionArgs);
        break;

      // Init updates stamp only modification_time and leave is_need_sync to the caller.
      case LogContract.updateChInitCode:
        values.put("modification_time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.updateChTable, values, selection, selectionArgs);
        break;

      case LogContract.updateClassInitCode:
        values.put("modification_time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.updateClassTable, values, selection, selectionArgs);
        break;

      case LogContract.recClassCode:
        // The time column is overwritten with now on every update, even if the caller supplied a
        // value.
        values.put("time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.recClassTable, values, selection, selectionArgs);
        break;

      case LogContract.recChCode:
        values.put("time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.recChTable, values, selection, selectionArgs);
        break;

      case LogContract.recWrongCode:
        values.put("time", System.currentTimeMillis());
        rowsEffected = db.update(LogContract.recWrongTable, values, selection, selectionArgs);
        break;

      case LogContract.chCoinCode:
        rowsEffected = db.update(LogContract.chCoinTable, values, selection, selectionArgs);
        break;

      case LogContract.analyzeDataCode:
        rowsEffected = db.update(LogContract.analyzeDataTable, values, selection, selectionArgs);
        break;

      case LogContract.babyInfoCode:
        rowsEffected = db.update(LogContract.babyInfoTable, values, selection, selectionArgs);
        break;

      case LogContract.propLogCode:
        // Both propLog codes default isNeedSync to 1 when it is omitted. This differs from the
        // init insert, which forces 0, so a caller must pass 0 explicitly to keep a row unsynced.
        if (!values.containsKey("isNeedSync")) {
          values.put("isNeedSync", 1);
        }
        rowsEffected = db.update(LogContract.propLogTable, values, selection, selectionArgs);
        break;

      case LogContract.propLogInitCode:
        if (!values.containsKey("isNeedSync")) {
          values.put("isNeedSync", 1);
        }
        rowsEffected = db.update(LogContract.propLogTable, values, selection, selectionArgs);
        break;

      case LogContract.propConfigCode:
        rowsEffected = db.update(LogContract.propConfigTable, values, selection, selectionArgs);
        break;

      case LogContract.firstOpenCode:
        rowsEffected = db.update(LogContract.firstOpenTable, values, selection, selectionArgs);
        break;

      case LogContract.reviewLogCode:
        // Plain review updates force is_need_sync to 1, and the init path below forces 0; both
        // default updateTime and mirror clzId and clzType as insert does.
        values.put("is_need_sync", 1);
        if(!values.containsKey("updateTime")){
          values.put("updateTime", System.currentTimeMillis());
        }
        if(!values.containsKey("clzId") && values.containsKey("clzType")){
          values.put("clzId", "" + values.get("clzType"));
        }
        if(!values.containsKey("clzType") && values.containsKey("clzId")){
          values.put("clzType", "" + values.get("clzId"));
        }
        rowsEffected = db.update(LogContract.reviewLogTable, values, selection, selectionArgs);
        break;

      case LogContract.reviewLogInitCode:
        values.put("is_need_sync", 0);
        if(!values.containsKey("updateTime")){
          values.put("updateTime", System.currentTimeMillis());
        }
        if(!values.containsKey("clzId") && values.containsKey("clzType")){
          values.put("clzId", "" + values.get("clzType"));
        }
        if(!values.containsKey("clzType") && values.containsKey("clzId")){
          values.put("clzType", "" + values.get("clzId"));
        }
        rowsEffected = db.update(LogContract.reviewLogTable, values, selection, selectionArgs);
        break;

      // Both writing record codes share this branch: pkgName gets a default but endTime is left as
      // given.
      case LogContract.writingRecordCode:
      case LogContract.writingRecordInitCode:
        if (!values.containsKey("pkgName")) {
          values.put("pkgName", getContext().getPackageName());
        }
        rowsEffected = db.update(LogContract.writingRecordTable, values, selection, selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Undefined URI: " + uri);
    }
    // The notification goes to "<uri>/update" only when rows changed; for an "/init" URI this
    // becomes "<table>/init/update".
    if (rowsEffected > 0) {
      getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
    }
    return rowsEffected;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    try {
      // Paths beginning "/assets/" are served from the app's bundled assets with that prefix
      // stripped; for example, "/assets/a/b.mp3" opens "a/b.mp3".
      if (uri.getPath().startsWith("/assets/")) {
        return getContext().getAssets().openFd(uri.getPath().replace("/assets/", ""));
      }
    } catch (IOException e) {
    }
    // An IOException from openFd, including FileNotFoundException for a missing asset, is caught,
    // so the call falls through to the base class as for any other path.
    return super.openAssetFile(uri, mode);
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    // The base implementation calls insert once per ContentValues, so each row gets the same
    // defaults and notifications as a single insert, with no transaction around the batch here.
    return super.bulkInsert(uri, values);
  }
}
