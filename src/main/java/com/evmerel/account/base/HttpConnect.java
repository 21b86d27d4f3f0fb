/*
 * Sends one blocking HTTP request and reports the outcome to an HttpResponed callback. connect
 * merges the caller's params with the package name when that option is on. It URL-encodes them
 * into a query, which goes on the URL for GET or into a form body for POST. It then reads a 200
 * response fully into memory and passes it to deliver, which decodes it as text or a bitmap
 * according to type. Non-200 statuses and caught IOExceptions also go through deliver, with a null
 * body.
 */
package com.evmerel.account.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Plain HTTP client of the vivo account SDK. */
public class HttpConnect {
    private static final String TAG = "HttpConnect";
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BITMAP = 2;
    /**
     * The reason passed to the callback when a 200 body was read. For any other status, the raw
     * HTTP code is passed as the reason instead.
     */
    public static final int REASON_OK = 300;
    public static final int REASON_NETWORK_ERROR = 202;

    private final Context mContext;
    private final Object mTag;
    private final Object mExtra;
    private boolean mAppendGeneralInfo = true;

    public HttpConnect(Context context, Object tag, Object extra) {
        this.mContext = context;
        this.mTag = tag;
        this.mExtra = extra;
    }

    public void setappendGreneralInfomation(boolean append) {
        mAppendGeneralInfo = append;
    }

    /**
     * Runs the request on the calling thread and answers through {@code responed}.
     * method: 1 GET, 2 POST (form); type: 1 string body, 2 bitmap body.
     */
    public void connect(String url, HashMap<String, String> headers, HashMap<String, String> params, int method,
                        int type, Object objValue, HttpResponed responed) {
        HashMap<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        // Put after the caller's params, so it overwrites any pkgName the caller supplied.
        if (mAppendGeneralInfo && mContext != null) {
            all.put("pkgName", mContext.getPackageName());
        }
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // getEncodedQuery gives null when no parameter was added. It is turned into an empty
        // string so GET leaves the URL as given and POST sends an empty body.
        String query = builder.build().getEncodedQuery();
        if (query == null) {
            query = "";
        }
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (method != METHOD_POST && query.length() > 0) {
                // A url that already holds ?a=1 gets &b=2 appended, and one without gets ?b=2.
                // Parameter order follows the HashMap and is not fixed.
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (method == METHOD_POST) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Sends a Content-Length equal to the encoded byte count, and streams the body
                // without buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, reaches the callback as the
            // reason with a null body.
            if (code != HttpURLConnection.HTTP_OK) {
                deliver(responed, objValue, code, type, null);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole body is gathered in memory, 8 KB at a time, before delivery.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            deliver(responed, objValue, REASON_OK, type, bytes.toByteArray());
        } catch (IOException e) {
            Log.w(TAG, "connect " + url + ": " + e);
            // Connection and stream errors, including a malformed url, report REASON_NETWORK_ERROR
            // with null data.
            deliver(responed, objValue, REASON_NETWORK_ERROR, type, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(HttpResponed responed, Object objValue, int reason, int type, byte[] body) {
        if (responed == null) {
            return;
        }
        if (type == TYPE_BITMAP) {
            // A missing or undecodable body gives a null bitmap even with REASON_OK, so callers
            // must check both the reason and the value.
            Bitmap bmp = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
            responed.respond(this, objValue, reason, bmp);
        } else {
            String data = null;
            try {
                // A null body passes null data. UTF-8 is a required charset, so the catch below is
                // not expected to fire.
                data = body == null ? null : new String(body, "UTF-8");
            } catch (IOException ignored) {
            }
            responed.respond(this, objValue, reason, data);
        }
    }
}
