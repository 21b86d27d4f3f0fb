/*
 * Eagerly builds a second StoryApi when the class loads, against a fixed open API host that the
 * pstory.openBaseUrl system property can override. Its interceptor leaves each request unchanged
 * and only logs the URL and the number of distinct query parameter names.
 */
package com.elrotro.appstore.pstory.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenApiClient {
    public final static String OPEN_URL = "https://open.idaddy.cn";
    private final static String TAG = OpenApiClient.class.getSimpleName();
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Log.i(TAG, "url        "+request.url());
                    Log.i(TAG, "intercept            " + request.url().queryParameterNames().size());
                    return chain.proceed(request);
                }
            })
            .build();
    /**
     * Unlike CloudApiClient, this call adapter has no default scheduler, so a request runs on
     * whichever thread subscribes unless the caller adds subscribeOn.
     */
    public static StoryApi service = new Retrofit.Builder().baseUrl(System.getProperty("pstory.openBaseUrl", OPEN_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(StoryApi.class);
}
