package com.elrotro.mgarden;

import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.mhr.net.bean.DatabaseQuery;
import com.elrotro.mgarden.utils.BackgroundTask;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.starter.android.UnityMsgHandler;
import com.unity3d.player.UnityPlayer;

public class DatabaseQueryHandler implements UnityMsgHandler {

    @Override
    public String onMsg(final String clsName, final String data) {
        if (UnityPlayer.currentActivity != null) {
            if ("databaseQueryByAsync".equals(clsName)) {
                new BackgroundTask<String, String, String>() {

                    @Override
                    protected String doInBackground(String... strings) {
                        return queryDatabase(strings);
                    }
                }.execute(BackgroundTask.executor, clsName, data);
            } else if ("databaseQuery".equals(clsName)) {
                return queryDatabase(clsName, data);
            }
        }
        return "";
    }

    protected String queryDatabase(String... strings) {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("data", array);
        Cursor cursor = null;
        try {
            DatabaseQuery databaseQuery = JSONObject.parseObject(strings[1], DatabaseQuery.class);
            result.put("uuid", databaseQuery.getQueryUUID());
            if (!databaseQuery.getUri().startsWith("content")) {
                databaseQuery.setUri(Uri.parse("content://com.elrotro.appstore.ma.provider").buildUpon().appendPath(databaseQuery.getUri()).build().toString());
            }
            cursor = MGardenApplication.instance.getContentResolver().query(Uri.parse(databaseQuery.getUri()), databaseQuery.getProjection(), databaseQuery.getSelection(), databaseQuery.getSelectionArgs(), databaseQuery.getSortOrder());
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    JSONObject json = new JSONObject();
                    array.add(json);
                    for (String name : names) {
                        final int index = cursor.getColumnIndex(name);
                        switch (cursor.getType(index)) {
                            case Cursor.FIELD_TYPE_NULL:
                            case Cursor.FIELD_TYPE_STRING:
                                json.put(name, cursor.getString(index));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                json.put(name, cursor.getInt(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                json.put(name, cursor.getDouble(index));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                json.put(name, cursor.getBlob(index));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IOUtils2.closeQuietly(cursor);
        }
        UnityBridge.Instance().sendCmd("databaseQueryCallback", JSONObject.toJSONString(result));
        return array.size() == 0 ? "" : JSONObject.toJSONString(array);
    }
}
