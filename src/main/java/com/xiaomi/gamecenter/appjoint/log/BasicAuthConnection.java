/*
 * Sends authenticated HTTP requests to one endpoint and wraps the outcome in a RequestResult
 * holding a status and, where available, text content. request picks GET or POST from the
 * paramsInUrl flag, so disableParamsInUrl must be called before request to get a POST. Both paths
 * first run appendParamsToUrl, which rewrites the endpoint field with the headers map as a query
 * string, then send a Basic Authorization header from basicAuthHeader. Each method first asks
 * PatchProxy and, when it reports isSupported, returns the proxy's result instead of running its
 * own body.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.text.TextUtils;

import cn.com.wali.basetool.utils.Base64Util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class BasicAuthConnection {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Rewritten in place by appendParamsToUrl, so each GET on the same instance appends the map's
     * pairs again after the ones added by earlier calls.
     */
    private String endpoint;

    /**
     * Only doGet assigns this field; doPost builds its own local URL.
     */
    private URL url;

    //拼接到url上的请求参数
    private ConcurrentMap<String, String> headers = new ConcurrentHashMap();

    // true get方式请求（参数拼在url上），false post方式请求
    private boolean paramsInUrl = true;

    private int retryCount = 0;

    private int failureCount = 0;

    /**
     * Leaves endpoint null, so a request fails when it builds the URL: doGet reports IO_ERROR,
     * doPost returns null.
     */
    public BasicAuthConnection() {
    }

    /**
     * Null or empty endpoints are rejected at construction with a RuntimeException.
     */
    public BasicAuthConnection(String endpoint) {
        if (!TextUtils.isEmpty(endpoint)) {
            this.endpoint = endpoint;
        } else {
            throw new RuntimeException("Connection URL is Empty!!!!!!");
        }
    }

    /**
     * 暴露的http请求：参数拼在url上时走get，否则走post
     */
    public final RequestResult request(String requestContent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{requestContent}, this, changeQuickRedirect, false, 660, new Class[]{String.class}, RequestResult.class);
        if (proxy.isSupported) {
            return (RequestResult) proxy.result;
        } else if (paramsInUrl) {
            return doGet();
        } else {
            return doPost(requestContent);
        }
    }

    /**
     * 关闭url拼接参数的开关，相当于强制post请求。
     */
    public final void disableParamsInUrl() {
        paramsInUrl = false;
    }

    private RequestResult doGet() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 661, new Class[0], RequestResult.class);
        if (proxy.isSupported) {
            return (RequestResult) proxy.result;
        } else {
            RequestResult result = new RequestResult();
            HttpURLConnection conn = null;
            ByteArrayOutputStream bout = null;
            BufferedInputStream bis = null;
            InputStream is = null;

            // Must run before the URL is built because it changes endpoint, which the next line
            // reads.
            appendParamsToUrl();

            try {
                url = new URL(endpoint);
                long st = System.currentTimeMillis();
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 10 seconds and read timeout 8 seconds; a timeout surfaces as
                // an IOException and becomes IO_ERROR.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(8000);
                conn.setRequestMethod("GET");
                conn.addRequestProperty("Authorization", basicAuthHeader());

                // Reading the response code is what actually sends the request.
                int rc = conn.getResponseCode();
                long et = System.currentTimeMillis();
                // Any code other than 200, including other 2xx codes such as 204, counts as
                // IO_ERROR and leaves content unset.
                if (rc != HttpURLConnection.HTTP_OK) {
                    Map<String, List<String>> headers = conn.getHeaderFields();
                    Set<String> keys = headers.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String val = it.next();
                        List<String> valueList = headers.get(val);
                    }

                    result.status = NetworkSuccessStatus.IO_ERROR;
                    return result;
                }

                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                bout = new ByteArrayOutputStream();
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                byte[] tmp = new byte[1024];
                int index = -1;
                while ((index = bis.read(tmp)) != -1) {
                    bout.write(tmp, 0, index);
                }
                result.status = NetworkSuccessStatus.OK;
                // Decodes with the platform default charset, whereas doPost decodes explicitly as
                // UTF-8.
                result.content = bout.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result.status = NetworkSuccessStatus.IO_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                result.status = NetworkSuccessStatus.IO_ERROR;
            } catch (Throwable e) {
                result.status = NetworkSuccessStatus.IO_ERROR;
            } finally {
                //关闭连接
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    bis.close();
                    bout.close();
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable e) {
                }
            }

            return result;
        }
    }


    private RequestResult doPost(String requestContent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{requestContent}, this, changeQuickRedirect, false, 662, new Class[]{String.class}, RequestResult.class);
        if (proxy.isSupported) {
            return (RequestResult) proxy.result;
        } else {
            HttpURLConnection conn = null;
            ByteArrayOutputStream bOut = null;
            BufferedInputStream bis = null;
            PrintWriter out = null;
            RequestResult result = new RequestResult();
            InputStream is = null;

            appendParamsToUrl();
            // Timing starts before the URL is parsed, so the reported duration includes connecting
            // and writing the body.
            long st = System.currentTimeMillis();
            try {
                URL url = new URL(endpoint);
                conn = (HttpURLConnection) url.openConnection(); // connection请求体
                conn.setRequestMethod("POST"); // 默认为get，设置请求为post
                // Output must be enabled before getOutputStream can be used to write a request
                // body.
                conn.setDoOutput(true);
                conn.setDoInput(true);

                conn.setRequestProperty("Content-Type", "application/json"); // 以json格式来上传
                conn.addRequestProperty("Authorization", basicAuthHeader());

                // PrintWriter encodes the JSON body with the platform default charset.
                out = new PrintWriter(conn.getOutputStream()); // 获取连接上发送的流给输出流

                out.write(requestContent); // 把请求参数发送到输出流上
                // The flush pushes the buffered body to the connection before getResponseCode
                // sends the request.
                out.flush(); // 刷新流，确保以上的操作都完成

                int res_code = conn.getResponseCode();
                long duration = System.currentTimeMillis() - st;
                // On a non-200 reply, content holds a JSON diagnostic instead of the server body,
                // e.g. a 500 after 120 ms gives url, response_code 500, the posted text, method
                // post and duration 120.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    JSONObject conditions = new JSONObject();
                    conditions.put("url", endpoint);
                    conditions.put("response_code", res_code);
                    conditions.put("post", requestContent);
                    conditions.put("method", "post");
                    conditions.put("duration", duration);
                    result.content = conditions.toString();
                    result.status = NetworkSuccessStatus.IO_ERROR;
                } else {
                    is = conn.getInputStream();
                    bis = new BufferedInputStream(is);
                    bOut = new ByteArrayOutputStream();
                    byte[] tmp = new byte[1024];
                    int index = -1;
                    while ((index = bis.read(tmp)) != -1) {
                        bOut.write(tmp, 0, index);
                        bOut.flush();
                    }
                    // The response bytes are decoded as UTF-8.
                    String r_content = bOut.toString("utf-8");
                    result.status = NetworkSuccessStatus.OK;
                    result.content = r_content;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (ProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                // Each stream is closed only if it was opened; an IOException while closing is
                // printed and does not change the returned value.
                try {
                    if (bOut != null) {
                        bOut.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    private void appendParamsToUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 664, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Skipped when the map is empty or after disableParamsInUrl, so a POST normally sends an
        // unchanged endpoint.
        if (headers != null && headers.size() != 0 && paramsInUrl) {
            Set<String> keys = headers.keySet();

            try {
                URL url = new URL(endpoint);
                // getQuery returns null when the URL has no query part, which TextUtils.isEmpty
                // treats as empty.
                String originQuery = url.getQuery();

                StringBuilder urlBuilder = new StringBuilder(endpoint);

                if (TextUtils.isEmpty(originQuery)) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }

                // Pairs follow the map's iteration order, not insertion order, and keys and values
                // are appended as-is without URL encoding.
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = headers.get(key);
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(value);
                    urlBuilder.append("&");
                }
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                endpoint = urlBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    }

    //生成Basic Auth授权头
    private static String basicAuthHeader() {
        // Static, so no instance is passed and the static flag is true.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 667, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        } else {
            // Basic authentication joins user and password with a colon, Base64-encodes the bytes
            // in the platform default charset and prefixes "Basic ".
            String auth = String.format("%s:%s", "sdk", "YOUR_PASSWORD");

            // base64编码认证信息
            return "Basic " + Base64Util.encode(auth.getBytes());
        }
    }
}
