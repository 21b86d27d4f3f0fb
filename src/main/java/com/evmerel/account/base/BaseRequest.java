/*
 * Sends one HTTP GET or POST with form-encoded parameters and tells an optional listener only
 * whether the status was 200. doRequest builds the encoded query and appends it to the URL for GET
 * or writes it as the body for POST. It then reads and logs the response, closes every stream in
 * its finally block, and calls onRequestSuccess or onRequestFailed. The listener given to the
 * constructor is the only state kept between calls.
 */
package com.evmerel.account.base;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest {


    private static final String TAG = "BBKAccount_BaseRequest";
    public static final int TYPE_REQ_GET = 1;
    public static final int TYPE_REQ_POST = 2;
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects.
     */
    private static final int READ_TIME_OUT = 10000;
    private static final int CONNECT_TIME_OUT = 20000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * May be null, in which case doRequest skips the callback.
     */
    private IRequestListener mListener;

    public BaseRequest(IRequestListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 实际请求接口
     */
    public void doRequest(String url, int type, HashMap<String, String> paramsMap) {

        HttpURLConnection conn = null;
        BufferedOutputStream os = null;
        OutputStream out = null;
        InputStream in = null;
        // Stays 0 if any exception is thrown before the status is read, which later routes to
        // onRequestFailed.
        int response_code = 0;
        Uri.Builder builder = new Uri.Builder();
        // paramsMap must not be null: this loop runs outside the try, so a null map throws out of
        // the method. Null values are sent as empty strings.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (null == value)
                value = "";
            builder.appendQueryParameter(key, value);
        }
        String query = builder.build().getEncodedQuery();
        if (type == TYPE_REQ_GET) {
            String newUrl;
            if (url.contains("?")) {
                newUrl = url + "&" + query;
            } else {
                newUrl = url + "?" + query;
            }
            url = newUrl;
        }

        try {
            URL reqURL = new URL(url);
            conn = createUrlConnection(reqURL);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            if (type == TYPE_REQ_POST) {
                conn.setDoOutput(true);
                // The fixed length must match the bytes written below. The encoded query is
                // percent-encoded ASCII, so both encodings give the same count.
                conn.setFixedLengthStreamingMode(query.getBytes().length);
                conn.setRequestMethod("POST");
                out = conn.getOutputStream();
                os = new BufferedOutputStream(out);
                os.write(query.getBytes("ISO-8859-1"));
                os.flush();
                os.close();
                // Nulling each stream after closing it keeps the finally block from closing it
                // again.
                os = null;
                out.close();
                out = null;
            } else if (type == TYPE_REQ_GET) {
                conn.setRequestMethod("GET");
            }
            in = conn.getInputStream();
            // For error statuses getInputStream throws first, so response_code keeps 0 rather than
            // the server's code.
            response_code = conn.getResponseCode();
            String response = inputStreamToString(in);
            Log.i(TAG, "response: " + response);
            Log.i(TAG, "responseCode: " + response_code);
            in.close();
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only exactly 200 counts as success, so 204 or any exception reports failure.
        if (response_code == HttpURLConnection.HTTP_OK) {
            if (mListener != null) {
                mListener.onRequestSuccess();
            }
        } else {
            if (mListener != null) {
                mListener.onRequestFailed();
            }
        }
    }

    private HttpURLConnection createUrlConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    private String inputStreamToString(InputStream in) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        // Reads to the end of the stream in 8192-byte chunks, then decodes the whole body as UTF-8
        // at once, so multibyte characters split across chunks stay intact.
        while ((length = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        return new String(outputStream.toByteArray(), "utf-8");
    }


}
