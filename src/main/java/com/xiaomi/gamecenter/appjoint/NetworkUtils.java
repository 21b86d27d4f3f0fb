/*
 * Sends form-encoded text as a gzip-compressed HTTPS POST and reports only the HTTP status,
 * ignoring any response body. Each call opens and tears down its own connection, so calls share no
 * state.
 */
package com.xiaomi.gamecenter.appjoint;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public final class NetworkUtils {

    /**
     * Posts the gzip-compressed body and returns the response code,
     * or 0 when the body is empty or the request fails.
     */
    public static int postWithoutResponseBody(String url, String body) {
        HttpsURLConnection httpsURLConnection = null;
        int responseCode = 0;
        try {
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpsURLConnection.setRequestProperty("Connection", "close");

            httpsURLConnection.setUseCaches(false);

            // Both timeouts are in milliseconds, so a stalled connect or read gives up after 60
            // seconds, lands in the catch and leaves the result at 0.
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.setConnectTimeout(60000);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            if (!TextUtils.isEmpty(body)) {
                byte[] bytes = body.getBytes("utf-8");

                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(httpsURLConnection.getOutputStream());
                gzipOutputStream.write(bytes);
                gzipOutputStream.flush();
                // Closing the gzip stream writes its trailer, so the server receives a complete
                // compressed body before the status is requested.
                gzipOutputStream.close();

                responseCode = httpsURLConnection.getResponseCode();
            }
        } catch (Exception e) {
            Log.w("NetworkUtils", "postWithoutResbody: ", e);
        } finally {
            if (httpsURLConnection != null) {
                try {
                    // For an error status, getInputStream throws IOException, which is only
                    // printed here, so disconnect still runs.
                    httpsURLConnection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpsURLConnection.disconnect();
            }
        }
        return  responseCode;
    }
}
