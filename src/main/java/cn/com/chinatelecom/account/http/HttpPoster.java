/*
 * Sends a string as a UTF-8 POST body to a URL and returns the response body as text. The single
 * static method opens the connection with 5-second connect and read timeouts. It writes the body
 * only when the input is non-empty and reads the reply only on HTTP 200. Any other status or any
 * exception leaves the empty string as the result.
 */
package cn.com.chinatelecom.account.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    private static final String TAG = HttpPoster.class.getSimpleName();
    /**
     * post数据
     *
     * @param url
     * @param input
     * @param context
     */
    public static String post(Context context, String url, String input) {
        // Stays empty unless the server answers 200, so callers cannot tell a failed request from
        // an empty reply.
        String resultStr = "";
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)
                    .openConnection());
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.addRequestProperty("Accept-Charset", "UTF-8");
            // A null or empty input sends no body; connect() opens the link in place of the output
            // stream.
            if (!TextUtils.isEmpty(input)) {
                DataOutputStream os = new DataOutputStream(
                        new BufferedOutputStream(connection.getOutputStream()));
                os.write(input.getBytes("UTF-8"));
                os.flush();
                os.close();
            } else {
                connection.connect();
            }
            // 如果获得结果则解析结果流
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                inputStream = connection.getInputStream();
                StringBuilder stringBuilder = new StringBuilder();
                // The reader decodes with the platform default charset; the request body above is
                // encoded explicitly as UTF-8.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, so a one-line reply "ok" is returned as
                    // "ok\n".
                    stringBuilder.append(line).append("\n");
                }
                resultStr = stringBuilder.toString();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Close failures are only printed, so the method still returns whatever resultStr
            // holds.
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultStr;
    }
}
