/*
 * Rewrites every outgoing form-encoded request so the server receives a fixed set of client fields
 * plus a timestamp and signature. The constructor gathers the package name, channel, version code
 * and a persisted device identifier once. intercept copies the original form fields, appends these
 * values, then adds a timestamp and signs the whole map before forwarding a rebuilt request. The
 * prefabProperties value is fetched by reflection each time a request is rewritten, and requests
 * without a form body pass through unchanged.
 */
package com.elrotro.appstore.mhr.net;

import android.content.Context;
import android.text.TextUtils;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.CacheKeyUtils;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ParamsInterceptor implements Interceptor {
    private String clientVersion;
    private String channel;
    private String packageName;
    private String deviceImei;
    private Context appContext;

    public ParamsInterceptor(Context context) {
        // Keeps the application context rather than the caller's, so this long-lived interceptor
        // does not hold on to an activity; it is later passed to the reflected getInstance call.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
        channel = AppHelper.getChannel(context);
        deviceImei = SecurePrefs.getString(context, "SP_KEY_DEVICE_IMEI", "");
        // On first run the stored value is empty, so a 32-character UUID with its four dashes
        // removed is created and saved; later instances reuse it, keeping the identifier stable
        // across launches.
        if (TextUtils.isEmpty(deviceImei)) {
            deviceImei = UUID.randomUUID().toString().replace("-", "");
            SecurePrefs.putString(context, "SP_KEY_DEVICE_IMEI", deviceImei);
        }
        clientVersion = Integer.toString(AppConfig.versionCode);
    }

    /**
     * Reflection handles are cached in static fields so the class and method lookups happen once
     * per process, while the manager instance is fetched anew on each call.
     */
    private static Class sensorsDataClass;
    private static Method getInstanceMethod, getParamsMethod;

    public String getSensorsParams() {
        String prefabProperties = "";
        try {
            if (null == sensorsDataClass) {
                sensorsDataClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
            }
            if (null == getInstanceMethod) {
                getInstanceMethod = sensorsDataClass.getDeclaredMethod("getInstance", Context.class);
                getInstanceMethod.setAccessible(true);
            }
            Object sensorsDataManagerInstance = getInstanceMethod.invoke(null, appContext);
            if (null == getParamsMethod) {
                getParamsMethod = sensorsDataClass.getDeclaredMethod("getmCommonParams");
                getParamsMethod.setAccessible(true);
            }
            // Concatenating with an empty string turns the result into text, so a null return
            // becomes the literal "null"; any lookup or invocation failure is caught and leaves
            // the empty string.
            prefabProperties = getParamsMethod.invoke(sensorsDataManagerInstance) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefabProperties;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RequestBody requestBody = chain.request().body();
        // Only FormBody is rewritten because its fields can be read back one by one; other body
        // types are forwarded untouched.
        if (requestBody != null && requestBody instanceof FormBody) {
            FormBody.Builder builder = new FormBody.Builder();
            // signParams mirrors every field added to the builder so the signature covers what is
            // sent; a repeated field name keeps only its last value in the map while the form
            // keeps both.
            HashMap<String, Object> signParams = new HashMap<>();
            for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                String key = ((FormBody) requestBody).name(i);
                String value = ((FormBody) requestBody).value(i);
                builder.add(key, value);
                signParams.put(key, value);
            }
            {//add common params

                String key, value;

                //client_version: 客户端版本号
                key = "client_version";
                value = clientVersion;
                builder.add(key, value);
                signParams.put(key, value);

                //app_pkg_name: 包名
                key = "app_pkg_name";
                value = packageName;
                builder.add(key, value);
                signParams.put(key, value);

                key = "deviceTypes";
                value = "android";
                builder.add(key, value);
                signParams.put(key, value);

                key = "appNames";
                value = packageName;
                builder.add(key, value);
                signParams.put(key, value);

                key = "versions";
                value = clientVersion;
                builder.add(key, value);
                signParams.put(key, value);

                key = "channels";
                value = channel;
                builder.add(key, value);
                signParams.put(key, value);

                key = "deviceImei";
                value = deviceImei;
                builder.add(key, value);
                signParams.put(key, value);

                key = "prefabProperties";
                builder.add(key, getSensorsParams());
                signParams.put(key, getSensorsParams());
            }
            String timestamp = Long.toString(System.currentTimeMillis());
            String key = "ts", value = timestamp;//make sure timestamp is same in both ts & signParams
            builder.add(key, value);
            signParams.put(key, value);
            // The signature is computed after ts is in the map but before sign and signMethod are
            // added, so those two fields are not part of what is signed.
            String sign = CacheKeyUtils.sign(signParams, "YOUR_APP_SECRET");
            builder.add("sign", sign);
            builder.add("signMethod",  "MD5");
            // The rebuilt request keeps the original URL and headers but is always sent as POST
            // with the new body.
            return chain.proceed(chain.request().newBuilder().post(builder.build()).build());
        } else {
            return chain.proceed(chain.request());
        }
    }
}
