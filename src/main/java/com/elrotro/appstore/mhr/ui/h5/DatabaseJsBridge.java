/*
 * Exposes content-provider insert, update and query operations to page JavaScript under the name
 * "DatabaseJsBridge". Each JavaScript entry point first posts a UrlUtils.isDomainAllowed check of
 * the WebView's current URL to the UI thread and blocks on a latch until it has run. It then turns
 * the JSON params into ContentValues or query arguments, resolving relative URIs against this
 * app's ".provider" authority. Queries run either inline on the calling thread or on the AsyncTask
 * thread pool, and both paths build rows with the shared doInBackground. Async results are pushed
 * back to the page tagged with a uuid, and close cancels the recorded tasks and detaches the
 * interface.
 */
package com.elrotro.appstore.mhr.ui.h5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.bean.DatabaseInsert;
import com.elrotro.appstore.mhr.net.bean.DatabaseQuery;
import com.elrotro.appstore.mhr.net.bean.DatabaseUpdate;
import com.elrotro.appstore.mhr.util.UrlUtils;
import com.orhanobut.logger.Logger;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * js--》native数据库操作通信工具类。
 */
public class DatabaseJsBridge implements Closeable {
    /**
     * Weak so the bridge, which the WebView holds once it is registered as an interface, does not
     * keep the WebView alive; each use checks the reference for null first.
     */
    private WeakReference<WebView> mWebViewWeakReference;

    /**
     * Async query tasks in start order; entries are only removed by close, which cancels them, so
     * finished tasks also stay here until then.
     */
    private LinkedList<AsyncTask> mAsyncTasks=new LinkedList<>();

    /**
     * Application context taken in the constructor, so the bridge never holds an Activity; it
     * supplies the package name for relative URIs and the content resolver.
     */
    private Context context;

    @JavascriptInterface
    public String databaseInsert(String params) {
        Logger.i("databaseInsert-->" + params);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                // JavaScript-interface methods run on a WebView background thread, while getUrl
                // must be read on the UI thread, so the check is posted there and this thread
                // waits on the latch; called on the UI thread itself, the await would never return
                // because the posted check could not run.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isAvailable = new AtomicBoolean(false);
                webView.post(() -> {
                    isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                    countDownLatch.countDown();
                });
                countDownLatch.await();
                if (isAvailable.get()) {
                    DatabaseInsert databaseInsert = JSONObject.parseObject(params, DatabaseInsert.class);
                    if (!databaseInsert.getUri().startsWith("content")) {
                        databaseInsert.setUri(Uri.parse("content://" + context.getPackageName() + ".provider").buildUpon().appendPath(databaseInsert.getUri()).build().toString());
                    }
                    // With null or empty values nothing is inserted and the method falls through
                    // to return "".
                    if (databaseInsert.getValues() != null && databaseInsert.getValues().size() > 0) {
                        ContentValues values = new ContentValues();
                        for (String key : databaseInsert.getValues().keySet()) {
                            Object value = databaseInsert.getValues().get(key);
                            // Null values are dropped rather than stored as SQL NULL; byte arrays
                            // are kept as blobs and every other value is stored as its toString
                            // text, so a JSON number 5 arrives as the string "5".
                            if (value != null) {
                                if (value instanceof byte[]) {
                                    values.put(key, (byte[]) value);
                                } else {
                                    values.put(key, value.toString());
                                }
                            }
                        }
                        Uri uri = AppConfig.application.getContentResolver().insert(Uri.parse(databaseInsert.getUri()), values);
                        // The provider's URI for the new row, or "" when the provider returns
                        // null.
                        return uri != null ? uri.toString() : "";
                    }
                }
            } catch (Exception e) {
                // Parse, provider and interruption failures are all logged and end in "".
                Logger.e(e, e.getMessage());
            }
        }
        return "";
    }

    @JavascriptInterface
    public String databaseUpdate(String params) {
        Logger.i("databaseUpdate-->" + params);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isAvailable = new AtomicBoolean(false);
                webView.post(() -> {
                    isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                    countDownLatch.countDown();
                });
                countDownLatch.await();
                if (isAvailable.get()) {
                    DatabaseUpdate databaseUpdate = JSONObject.parseObject(params, DatabaseUpdate.class);
                    if (!databaseUpdate.getUri().startsWith("content")) {
                        databaseUpdate.setUri(Uri.parse("content://" + context.getPackageName() + ".provider").buildUpon().appendPath(databaseUpdate.getUri()).build().toString());
                    }
                    // With no values the update is skipped and "0" is returned, the same answer as
                    // a rejected URL or a failure.
                    if (databaseUpdate.getValues() != null && databaseUpdate.getValues().size() > 0) {
                        ContentValues values = new ContentValues();
                        for (String key : databaseUpdate.getValues().keySet()) {
                            Object value = databaseUpdate.getValues().get(key);
                            if (value != null) {
                                if (value instanceof byte[]) {
                                    values.put(key, (byte[]) value);
                                } else {
                                    values.put(key, value.toString());
                                }
                            }
                        }
                        // Selection and selectionArgs pass straight from the JSON to the provider;
                        // the affected-row count is returned as a decimal string, e.g. "3".
                        int r = context.getContentResolver().update(Uri.parse(databaseUpdate.getUri()), values, databaseUpdate.getSelection(), databaseUpdate.getSelectionArgs());
                        return "" + r;
                    }

                }

            } catch (Exception e) {
                Logger.e(e, e.getMessage());
                Logger.i("databaseUpdate-->"+e.getMessage());
            }
        }
        return "0";
    }

    @JavascriptInterface
    public String databaseQueryByAsync(String params) {
        Logger.i("databaseQueryByAsync-->" + params);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isAvailable = new AtomicBoolean(false);
                webView.post(() -> {
                    isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                    countDownLatch.countDown();
                });
                countDownLatch.await();
                if (isAvailable.get()) {
                    // Returned to the page at once so it can match the later
                    // notifyWebDatabaseQueryResult callback to this call; "" means the query was
                    // never started.
                    String queryUUID = UUID.randomUUID().toString();

                    // doInBackground runs on the pool thread and onPostExecute on the UI thread,
                    // where the WebView may be used. runQueryInBackground reaches the outer
                    // doInBackground through DatabaseJsBridge.this because the inner class's own
                    // doInBackground would otherwise shadow it.
                    AsyncTask asyncTask=new AsyncTask<String, String, JSONArray>() {
                        @Override
                        protected JSONArray doInBackground(String... strings) {
                            return runQueryInBackground(strings);
                        }

                        @Override
                        protected void onPostExecute(JSONArray result) {
                            notifyQueryResult(result);
                        }

                        protected JSONArray runQueryInBackground(String... strings) {
                            // The task is started with "databaseQueryByAsync" and params, so
                            // strings[1] in the outer method is the query JSON.
                            return DatabaseJsBridge.this.doInBackground(strings);
                        }

                        protected void notifyQueryResult(JSONArray result) {
                            WebView webView = mWebViewWeakReference.get();
                            // The outer doInBackground always returns a non-null array, so an
                            // empty array is still delivered; a cancelled task gets onCancelled
                            // instead of onPostExecute and sends nothing.
                            if (webView != null&&result!=null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("uuid", queryUUID);
                                jsonObject.put("data", result);
                                // Payload is {"uuid": <queryUUID>, "data": [rows]}.
                                notifyWebVivoDatabaseQueryResult(webView, jsonObject.toJSONString());
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "databaseQueryByAsync", params);
                    // The task is already running when recorded here; close cancels it if the page
                    // goes away.
                    mAsyncTasks.addLast(asyncTask);

                    return queryUUID;
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "";
    }

    /**
     * Runs on the UI thread from onPostExecute; the page function notifyWebDatabaseQueryResult
     * receives one string argument holding the payload JSON, which it must parse itself.
     */
    protected void notifyWebVivoDatabaseQueryResult(WebView webView, String result) {
        if (webView != null) {
            try {
                // 以转义后的JS字符串字面量传入，避免数据中的引号破坏脚本
                String quotedResult = JSONObject.toJSONString(result);
                // Below API 23 the call goes through a javascript: URL; from 23 on
                // evaluateJavascript is used and its return value is ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webView.loadUrl("javascript:notifyWebDatabaseQueryResult(" + quotedResult + ")");
                } else {
                    webView.evaluateJavascript("notifyWebDatabaseQueryResult(" + quotedResult + ")", value -> {
                    });
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
    }

    @JavascriptInterface
    public String databaseQuery(String params) {
        Logger.i("databaseQuery-->" + params);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isAvailable = new AtomicBoolean(false);
                webView.post(() -> {
                    isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                    countDownLatch.countDown();
                });
                countDownLatch.await();
                if (isAvailable.get()) {
                    // Runs the query on the calling JavaScript-interface thread and returns the
                    // row array as JSON text; a rejected URL or a failure gives "[]".
                    return JSONObject.toJSONString(doInBackground("databaseQuery", params));
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "[]";
    }

    /**
     * strings[1] must hold the query JSON; strings[0] is only a label. Each cursor row becomes one
     * JSON object keyed by column name, and the array is returned even after an error.
     */
    protected JSONArray doInBackground(String... strings) {
        JSONObject resultJsonObject = new JSONObject();
        JSONArray result = new JSONArray();
        resultJsonObject.put("data", result);
        Cursor cursor = null;
        try {
            // A parse failure or a missing uri throws here and is caught, giving an empty array.
            DatabaseQuery databaseQuery = JSONObject.parseObject(strings[1], DatabaseQuery.class);
            resultJsonObject.put("uuid", databaseQuery.getQueryUUID());
            if (!databaseQuery.getUri().startsWith("content")) {
                databaseQuery.setUri(Uri.parse("content://" + context.getPackageName() + ".provider").buildUpon().appendPath(databaseQuery.getUri()).build().toString());
            }
            cursor = context.getContentResolver().query(Uri.parse(databaseQuery.getUri()), databaseQuery.getProjection(), databaseQuery.getSelection(), databaseQuery.getSelectionArgs(), databaseQuery.getSortOrder());
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    JSONObject valuesJSONObject = new JSONObject();
                    // The row is added before it is filled, so an exception mid-row leaves a
                    // partly filled object in the returned array.
                    result.add(valuesJSONObject);
                    for (String name : names) {
                        int index = cursor.getColumnIndex(name);
                        int type = cursor.getType(index);
                        // Integers are read as long and floats as double; NULL columns share the
                        // string branch and are read with getString.
                        switch (type) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                long intValue = cursor.getLong(index);
                                valuesJSONObject.put(name, intValue);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                double floatValue = cursor.getDouble(index);
                                valuesJSONObject.put(name, floatValue);
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                byte[] bytes = cursor.getBlob(index);
                                valuesJSONObject.put(name, bytes);
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                            case Cursor.FIELD_TYPE_NULL:
                                String value = cursor.getString(index);
                                valuesJSONObject.put(name, value);
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        } finally {
            // Closed whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.i("doInBackground->"+JSONObject.toJSONString(result));
        return result;
    }

    /**
     * Registers itself under "DatabaseJsBridge" and keeps only the application context and a weak
     * reference to the WebView.
     */
    public DatabaseJsBridge(Context context, WebView webView) {
        mWebViewWeakReference = new WeakReference<>(webView);
        this.context = context.getApplicationContext();
        webView.addJavascriptInterface(this, "DatabaseJsBridge");
    }

    @Override
    public void close() {
        // Each task is cancelled with interruption allowed; a cancelled task never runs
        // onPostExecute, so no result reaches the page afterwards.
        while (!mAsyncTasks.isEmpty()){
            AsyncTask asyncTask=mAsyncTasks.removeFirst();
            asyncTask.cancel(true);
        }

        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            webView.removeJavascriptInterface("DatabaseJsBridge");
        }

    }


}
