/*
 * Static helpers tied to the device and app context. They read the install channel from manifest
 * meta-data and cache it, check whether the active network is connected or metered, detect the
 * main thread, forward analytics events to a class found by reflection, and open a URI through an
 * ACTION_VIEW intent. Most failures are caught and turned into defaults (false, a fallback
 * channel) or into a toast.
 */
package com.elrotro.appstore.mhr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.net.ConnectivityManagerCompat;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppHelper {
    /**
     * Cached after the first lookup; an empty value counts as not yet cached.
     */
    private static String channel;
    /**
     * The instance and the method are found by reflection on the first trackEvent call and reused
     * afterwards.
     */
    private static Object sensorsInstance;
    private static Method sensorsTrackMethod;

    public static String getChannel(Context context) {
        try {
            if (TextUtils.isEmpty(channel)) {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Falls back to "elrotro" when the key is absent. The result is kept in channel
                // for later calls.
                channel = appInfo.metaData.getString("UMENG_CHANNEL", "elrotro");
            } else {
                return channel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, e.getMessage());
            // A missing package also yields the fallback, and it is cached just like a real value.
            channel = "elrotro";
        }
        return channel;
    }

    public static boolean isNetworkMetered(Context context) {
        try {
            // Any exception during the check is reported as an unmetered network.
            return ConnectivityManagerCompat.isActiveNetworkMetered((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Having no active network counts as disconnected, as does any exception.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMainThread() {
        // A thread without a Looper returns false without comparing.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        try {
            // The analytics object is obtained with the first caller's context and then kept for
            // the rest of the process.
            if (sensorsInstance == null && sensorsTrackMethod == null) {
                // Look up the analytics manager by reflection once and cache it
                Class<?> myClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
                Method getInstance = myClass.getDeclaredMethod("getInstance", Context.class);
                getInstance.setAccessible(true);

                sensorsInstance = getInstance.invoke(null, context);   //null是因为getInstance是静态方法

                Method track = myClass.getDeclaredMethod("track", String.class, Map.class);
                track.setAccessible(true);
                sensorsTrackMethod = track;
            }

            // Every failure, a missing class included, is only printed, so tracking never
            // interrupts the caller.
            sensorsTrackMethod.invoke(sensorsInstance, eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean openUri(Context context, String uri) {
        try {
            Uri u = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(u);

            // URIs with the elrotro scheme are pinned to this app's package, so only its own
            // activities can handle them. Other schemes may resolve to any installed app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT && "elrotro".equals(u.getScheme())) {
                intent.setPackage(context.getPackageName());
            }

            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity can throw.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // A failure, such as no activity matching the URI, shows its message and makes the
            // method return false.
            ToastUtils.showToast(e.getMessage());
        }
        return false;
    }
}
