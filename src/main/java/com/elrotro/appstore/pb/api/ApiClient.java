/*
 * Builds the single Retrofit service for the picture-book server on top of one shared OkHttp
 * client. Loading the class builds the client, reads a debug flag by reflection, then calls
 * setBaseUrl with the system property or ApiInterface.baseUrl. Each request passes through the
 * interceptor. The interceptor re-reads the property to redirect scheme, host and port, and, once
 * AppContext.context is set, appends the user id, token and app identity as query parameters.
 */
package com.elrotro.appstore.pb.api;

import android.content.Context;

import com.elrotro.appstore.api.ApiInterface;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the picture-book server. The server address is
 * {@link ApiInterface#baseUrl} unless the system property {@code elrotro.pb.baseUrl}
 * (or {@link #setBaseUrl}) names another one.
 */
public class ApiClient {

    /**
     * Read twice: once at class load to pick the Retrofit base URL, and again by the interceptor
     * on every request, where it overrides scheme, host and port.
     */
    public static final String BASE_URL_PROPERTY = "elrotro.pb.baseUrl";

    public static Retrofit retrofit;

    /**
     * setBaseUrl reassigns this together with retrofit, so read it at call time instead of caching
     * it.
     */
    public static ApiInterface apiService;

    /** true when the host app is a debug build (shared links then point at the staging site) */
    public static boolean debug;

    /**
     * Declared above the static block because static initializers run in text order, and
     * setBaseUrl needs this client already built. Every Retrofit shares it, so the timeouts and
     * the interceptor survive base URL changes.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // the setting wins over the address read when the class loaded
                    HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
                    // A property that is unset or does not parse leaves the request's address as
                    // it is. The request's own path and query are kept, so any path in the
                    // property is ignored.
                    if (base != null) {
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
                    }
                    // Until the context is published, requests go out without the identity
                    // parameters.
                    Context context = AppContext.context;
                    if (context == null) {
                        return chain.proceed(request);
                    }
                    HttpUrl.Builder builder = request.url().newBuilder();
                    // These values are read from preferences on every request, so a new sign-in
                    // applies to the next call.
                    builder.addQueryParameter("uid", SharedPrefs.getString(context, "SP_KEY_USER_ID"));
                    builder.addQueryParameter("token", SharedPrefs.getString(context, "SP_KEY_USER_TOKEN"));
                    builder.addQueryParameter("deviceTypes", "android");
                    builder.addQueryParameter("appNames", context.getPackageName());
                    builder.addQueryParameter("versions", String.valueOf(AppInfoUtils.getVersionCode(context)));
                    builder.addQueryParameter("channels", AppInfoUtils.getUmengChannel(context));
                    return chain.proceed(request.newBuilder().url(builder.build()).build());
                }
            })
            .build();

    static {
        try {
            // Any failure, such as the class being absent, leaves debug false.
            debug = Class.forName("com.elrotro.mgarden.BuildConfig").getField("DEBUG").getBoolean(null);
        } catch (Exception e) {
            debug = false;
        }
        setBaseUrl(System.getProperty(BASE_URL_PROPERTY, ApiInterface.baseUrl));
    }

    private ApiClient() {
    }

    /** Points the client (and {@link #apiService}) at the given server. */
    public static synchronized void setBaseUrl(String baseUrl) {
        // Retrofit rejects a base URL whose path does not end with a slash. If the property is set
        // when a request runs, it still overrides the host chosen here.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiInterface.class);
    }
}
