/*
 * Answers two questions about the device's active network through the system ConnectivityManager:
 * whether it is an available cellular network, and whether any network is connected. Each call
 * queries the service afresh and returns false when the service or an active network is missing.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 
     * @param context
     *            context
     * @return true/false 是否有可用的移动网络
     */
    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service lookup can give null, which is treated as no network.
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return false;
            } else {
                int type = networkInfo.getType();
                // Only the active network is checked, so with Wi-Fi active this returns false even
                // if cellular is also up.
                return type == ConnectivityManager.TYPE_MOBILE ||
                type == ConnectivityManager.TYPE_MOBILE_DUN ||
                type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                type == ConnectivityManager.TYPE_MOBILE_MMS ||
                type == ConnectivityManager.TYPE_MOBILE_SUPL;
            }
        }
    }

    /**
     * 
     * @param context
     *            context
     * @return true/false 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Connected is stricter than available: a network that is still connecting returns false
        // here.
        if(networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
