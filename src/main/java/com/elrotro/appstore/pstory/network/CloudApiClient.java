/*
 * Lazily builds one StoryApi, and every request it makes passes through an OkHttp interceptor. The
 * interceptor appends identity and device query parameters read from shared preferences and the
 * app. getService stores the application context the interceptor reads, picks the base URL and
 * caches the service statically, so later calls return the same instance. Calls through that
 * service run on the RxJava io scheduler.
 */
package com.elrotro.appstore.pstory.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class CloudApiClient {

    private static Retrofit retrofit;

    private static final String TEST_URL = "https://test.story-cloud.example:7776";
    private static final String CLOUD_URL = "https://cloud.story-cloud.example:7776";
    private static Context appContext;
    public static StoryApi service = null;
    public static boolean debug;
    private final static String TAG = CloudApiClient.class.getSimpleName();

    /**
     * Rebuilds each request's URL with extra query parameters, logs it with the token masked, then
     * forwards the new request.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // appContext is set in getService before this client is given to Retrofit, so
                    // it is non-null whenever a request reaches this point.
                    SharedPreferences preferences = appContext.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
                    String uid = preferences.getString("mt_uid", "");
                    String token = preferences.getString("mt_token", "");
                    // Two keys are derived from the stored uid: with mt_uid set to 42, the code
                    // reads package_name42 and mt_uid42, and the latter becomes the uid parameter.
                    // Missing entries read as empty strings.
                    String packageName = preferences.getString("package_name" + uid, "");
                    String myUid = preferences.getString("mt_uid" + uid, "");
                    Log.i("MTNetwork", "uid                " + myUid);
                    Log.i("MTNetwork", "token                " + (token.isEmpty() ? "" : "***"));
                    Log.i("MTNetwork", "packageName            " + packageName);
                    Request request = chain.request();
                    HttpUrl.Builder builder = request.url().newBuilder();
                    // addQueryParameter appends rather than replaces, so a name the request
                    // already carries gains a second value.
                    builder.addQueryParameter("uid", myUid);
                    builder.addQueryParameter("token", token);
                    builder.addQueryParameter("deviceTypes", "android");
                    builder.addQueryParameter("appNames", appContext.getPackageName());
                    builder.addQueryParameter("versions", "1");
                    builder.addQueryParameter("channels", AppInfoUtils.getUmengChannel(appContext));
                    builder.addQueryParameter("deviceImei", AppInfoUtils.getDeviceId(appContext));
                    HttpUrl newUrl = builder.build();
                    Request newRequest = request.newBuilder().url(newUrl).build();
                    Log.i("MTNetwork", "newUrl                "
                            + newRequest.url().newBuilder().setQueryParameter("token", "***").build());
                    return chain.proceed(newRequest);
                }
            })
            .build();

    public static StoryApi getService(Context context) {
        // The class lock makes concurrent first calls build the service once; a context passed
        // after that is ignored.
        synchronized (CloudApiClient.class) {
            if (service == null) {
                appContext = context.getApplicationContext();
                Retrofit.Builder builder = new Retrofit.Builder();
                // the host app's BuildConfig.DEBUG selects the test server
                try {
                    // Any failure, such as the class or field being absent, leaves debug false and
                    // selects the production URL.
                    Class c = Class.forName("com.elrotro.mgarden.BuildConfig");
                    Field f = c.getField("DEBUG");
                    f.setAccessible(true);
                    debug = f.getBoolean(null);
                } catch (Exception e) {
                    debug = false;
                }
                // When the pstory.cloudBaseUrl system property is set, it overrides both URLs. A
                // base URL with a path must end in a slash, or Retrofit throws.
                retrofit = builder.baseUrl(System.getProperty("pstory.cloudBaseUrl", debug ? TEST_URL : CLOUD_URL))
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .build();
                service = retrofit.create(StoryApi.class);
            }
        }


        return service;
    }
}
