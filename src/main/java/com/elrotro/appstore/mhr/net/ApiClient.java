/*
 * Builds one shared Retrofit service for the course server and rebuilds it when the base url
 * changes. getInstance creates the client lazily from getBaseUrl. setBaseUrl stores a new url and
 * drops the cached client, so the next getInstance builds a client against the new url. Callers
 * send requests through the public service field.
 */
package com.elrotro.appstore.mhr.net;

import android.text.TextUtils;

import com.elrotro.appstore.mhr.AppConfig;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the course server. The server's base url is a setting:
 * the system property "mhr.api.baseUrl" or {@link #setBaseUrl(String)}, else the configured server.
 */
public class ApiClient {
    private static volatile ApiClient instance;
    private static String baseUrl;

    public final ApiService service;

    /**
     * The parameter interceptor is added only if AppConfig.application is already set when the
     * client is built. Because the client is cached, one built earlier stays without the
     * interceptor until setBaseUrl resets the instance.
     */
    private ApiClient(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (AppConfig.application != null) {
            builder.addInterceptor(new ParamsInterceptor(AppConfig.application));
        }
        // Calls return RxJava 2 Observables that subscribe on the io scheduler, so callers need
        // not choose a scheduler for the network work.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(getBaseUrl());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same lock that getInstance uses for its build. A reset
     * therefore waits for a build in progress to finish before clearing the instance.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        instance = null;
    }

    /**
     * The url is chosen in this order: the one set through setBaseUrl, then the system property,
     * then the test or live server picked by AppConfig.isTestServer. A trailing slash is added
     * because Retrofit rejects a base url whose path does not end in one; for example, a base
     * ending in "/api" becomes "/api/".
     */
    public static String getBaseUrl() {
        String url = baseUrl;
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("mhr.api.baseUrl");
        }
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.isTestServer ? "http://test.courses.example:83/" : "https://www.courses.example/";
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
