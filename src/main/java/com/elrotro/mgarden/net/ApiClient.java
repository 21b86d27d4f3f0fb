/*
 * Sends the app's HTTP requests through one shared OkHttp client: form POSTs, GETs with query
 * strings and multipart file uploads, either run on the calling thread or enqueued. Every sender
 * that gets a non-null map first fills it with shared app and device fields through
 * addCommonParams, which changes the caller's map. Each request is tagged with the bare url and
 * carries the encoded User-Agent. Inside the client, the first interceptor moves each request onto
 * the configured base scheme, host and port. The second adds a ts timestamp and a sign field to
 * form bodies, so GET and multipart requests are not signed.
 */
package com.elrotro.mgarden.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.AppInfo2;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

    /**
     * Stays empty if encoding fails; it is computed once when the class loads and reused as both
     * the header and the "ua" field.
     */
    static String userAgent = "";

    static {
        // URL-encoding escapes spaces and other characters in the model and product names, which
        // OkHttp would reject in a header value if they were not ASCII.
        try {
            userAgent =
                    URLEncoder.encode(Build.MODEL + "_" +
                            Build.PRODUCT + "_" +
                            Build.VERSION.SDK_INT + "_3.7.2.251224_134", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty signature for a null or empty map. The signing interceptor always adds ts
     * first, so from there the signer is always reached.
     */
    static String buildSign(HashMap<String, Object> params) {
        if (params == null || params.size() == 0) {
            return "";
        }

        return com.elrotro.sign.ParamSigner.sign(
                com.elrotro.sign.ParamSigner.buildQuery(params),
                "YOUR_SIGN_SECRET"
        );
    }

    /**
     * Runs on the calling thread. A null map gives an empty form with no common fields, but
     * because it is still a FormBody it gets ts and sign.
     */
    public static Response post(String url, Map<String, String> parmas) throws IOException {
        Logger.i("请求地址：%s", url);
        FormBody.Builder build = new FormBody.Builder();
        if (parmas != null) {
            addCommonParams(parmas);

            // Must run after addCommonParams, which sets mac; for this endpoint the raw value is
            // replaced by its MD5 hex.
            if (url.contains("receiveClientMessage")) {
                parmas.put("mac", Md5Utils.md5Hex(parmas.get("mac")));
            }
            Logger.i(parmas.toString());
            for (String key : parmas.keySet()) {
                String value = parmas.get(key);
                if (value != null) {
                    build.add(key, value);
                }
            }
        }

        // The tag is the url as passed in, so it matches the address the caller knows even after
        // rebase changes the host.
        Request request = new Request.Builder().url(url).post(build.build()).tag(url).addHeader("User-Agent", userAgent).build();
        return client.newCall(request).execute();
    }

    /**
     * Requires a non-null map, since the map is filled and iterated without a check.
     */
    public static Response get(String url, Map<String, String> parmas) throws IOException {
        Logger.i("请求地址：%s", url);
        addCommonParams(parmas);
        // appendQueryParameter encodes each value, and any query already in url is kept ahead of
        // the new parameters.
        Uri.Builder uriBuild = Uri.parse(url).buildUpon();
        for (String key : parmas.keySet()) {
            String value = parmas.get(key);
            if (value != null) {
                uriBuild.appendQueryParameter(key, value);
            }
        }
        Request request = new Request.Builder().url(uriBuild.build().toString())
                .get()
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Same as get, but it accepts a null map (then no common fields are added), and the callback
     * runs on an OkHttp dispatcher thread.
     */
    public static Call getAsyncCallback(String url, Map<String, String> parmas, Callback callback) {
        Logger.i("请求地址：%s", url);
        Uri.Builder uriBuild = Uri.parse(url).buildUpon();
        if (parmas != null) {
            addCommonParams(parmas);
            for (String key : parmas.keySet()) {
                String value = parmas.get(key);
                if (value != null) {
                    uriBuild.appendQueryParameter(key, value);
                }
            }
        }
        Request request = new Request.Builder().url(uriBuild.build().toString())
                .get()
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Call getAsync(String url, Map<String, String> parmas, Callback callback) {
        return getAsyncCallback(url, parmas, callback);
    }

    /**
     * Form POST like post, but enqueued; jsonCallback is handed to enqueue, so it receives the
     * response on a dispatcher thread.
     */
    public static Call postAsync(String url, Map<String, String> parmas, JsonCallback jsonCallback) {
        Logger.i("请求地址：%s", url);
        FormBody.Builder build = new FormBody.Builder();
        if (parmas != null) {
            addCommonParams(parmas);
            for (String key : parmas.keySet()) {
                String value = parmas.get(key);
                if (value != null) {
                    build.add(key, value);
                }
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(build.build())
                .tag(url)
                .addHeader("User-Agent", userAgent).build();
        Call call = client.newCall(request);
        call.enqueue(jsonCallback);
        return call;
    }

    public static Call postWithCallback(String url, Map<String, String> parmas, Callback callback) {
        Logger.i("请求地址：%s", url);
        FormBody.Builder build = new FormBody.Builder();
        if (parmas != null) {
            addCommonParams(parmas);
            for (String key : parmas.keySet()) {
                String value = parmas.get(key);
                if (value != null) {
                    build.add(key, value);
                }
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(build.build())
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Base address that replaces the scheme, host and port of every request (setting
     * {@code mgarden.apiBaseUrl}, or {@link #setBaseUrl}); empty: the addresses as the code names them.
     */
    private static volatile HttpUrl baseUrl = parseBaseUrl(System.getProperty("mgarden.apiBaseUrl"));

    /**
     * A null, empty or unparsable url leaves baseUrl null, so rebase falls back to the system
     * property or leaves addresses unchanged.
     */
    public static void setBaseUrl(String url) {
        baseUrl = parseBaseUrl(url);
    }

    private static HttpUrl parseBaseUrl(String url) {
        return TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
    }

    static Request rebase(Request request) {
        // When no base is set, the system property is read again on each request, so a value set
        // after class load still applies.
        HttpUrl base = baseUrl != null ? baseUrl : parseBaseUrl(System.getProperty("mgarden.apiBaseUrl"));
        if (base == null) {
            return request;
        }
        // Only scheme, host and port are taken from the base. For example, an http request on port
        // 80 with a base on https port 8443 goes out as https on 8443 with its path and query
        // unchanged.
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }

    /**
     * Interceptors run in the order added: rebase first, then signing. The signature covers only
     * body fields, so changing the host does not change it.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(rebase(chain.request())))
            .followRedirects(true)
            .connectionPool(NetAction.connectionPool)
            .retryOnConnectionFailure(true)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {

                // Form requests get a timestamp and a signature over all fields
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    RequestBody requestBody = request.body();
                    if (requestBody != null && requestBody instanceof FormBody) {

                        HashMap<String, Object> params = new HashMap<String, Object>();

                        FormBody.Builder builder = new FormBody.Builder();

                        // Copies each field into both the map and a new builder; with a repeated
                        // field name the map keeps only the last value, but the body keeps all of
                        // them.
                        for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                            String name = ((FormBody) requestBody).name(i);
                            String value = ((FormBody) requestBody).value(i);

                            params.put(name, value);
                            builder.add(name, value);
                        }

                        // The timestamp is milliseconds since the epoch as a decimal string. It is
                        // added to both the body and the signed map, while sign itself is left out
                        // of the map it signs.
                        String toke = "" + System.currentTimeMillis();
                        builder.add("ts", toke);
                        params.put("ts", toke);

                        String sign = buildSign(params);
                        builder.add("sign", sign);

                        requestBody = builder.build();

                        // Only the body is replaced; the url, tag and headers of the original
                        // request are kept.
                        request = request.newBuilder().post(requestBody).build();
                    }
                    return chain.proceed(request);
                }
            })
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Defers to the platform's default verifier, so hostnames are checked exactly
                    // as HttpsURLConnection would check them.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .connectTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Overwrites any caller values for these keys and returns the same map. The channel is looked
     * up once and cached, but lookup is retried on each call while it is still empty. nullToEmpty
     * keeps every value non-null, so none is dropped by the senders' null checks.
     */
    static Map<String, String> addCommonParams(Map<String, String> params) {
        if (TextUtils.isEmpty(channel)) {
            channel = SystemUtils2.getChannel(MGardenApplication.instance);
        }

        params.put("ua", userAgent);
        params.put("app_pkg_name", nullToEmpty("com.elrotro.appstore.ma"));
        params.put("app_channel", nullToEmpty(channel));
        params.put("mac", nullToEmpty(SystemUtils2.getMacAddress()));
        params.put("deviceImei", nullToEmpty(SystemUtils2.getDeviceId2(MGardenApplication.instance)));
        // The same token is sent under both "Location" and "location", as the device id is under
        // both "deviceImei" and "diviceId".
        params.put("Location", nullToEmpty(AppInfo2.getToken()));
        params.put("location", nullToEmpty(AppInfo2.getToken()));
        params.put("versions", nullToEmpty("134"));
        params.put("appNames", nullToEmpty("com.elrotro.appstore.ma"));
        params.put("channels", nullToEmpty(channel));
        params.put("client_version", nullToEmpty("134"));
        params.put("accountType", nullToEmpty("50"));
        params.put("deviceVersion", nullToEmpty(Build.PRODUCT + ""));
        params.put("diviceId", nullToEmpty(SystemUtils2.getDeviceId2(MGardenApplication.instance)));
        params.put("deviceType", "android");
        params.put("deviceTypes", "android");
        params.put("client_type", "2");

        Logger.i(params.toString());
        return params;
    }

    /**
     * Both null and "" come back as "", so callers never store a null.
     */
    static String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    private static String channel;

    /**
     * Multipart upload, enqueued. A null map sends only the file part. Since the body is not a
     * FormBody, the signing interceptor adds no ts or sign.
     */
    public static Call uploadFile(String url, File uploadFile, Map<String, String> parmas, JsonCallback jsonCallback) {
        Logger.i("请求地址：%s", url);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (parmas != null) {
            addCommonParams(parmas);
            for (String key : parmas.keySet()) {
                String value = parmas.get(key);
                if (value != null) {
                    builder.addFormDataPart(key, value);
                }
            }
        }

        // MediaType.parse() 里面是上传的文件类型。
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
        // The file's own name is sent as the part's file name; the file is read when the body is
        // written, not here.
        String filename = uploadFile.getName();

        // 参数分别为， 请求key ，文件名称 ， RequestBody
        builder.addFormDataPart("headPortrait", filename, body);
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(jsonCallback);
        return call;
    }
}
