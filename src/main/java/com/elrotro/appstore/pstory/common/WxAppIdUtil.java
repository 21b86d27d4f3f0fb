/*
 * Reads one configured value from the app's manifest meta-data and returns it as text, or an empty
 * string when it cannot.
 */
package com.elrotro.appstore.pstory.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The WeChat app id, kept in the manifest's meta-data "WX_APP_ID".
 */
public class WxAppIdUtil {

    /**
     * There is no null check on context: a null context throws inside the try, which is caught and
     * printed, and the method returns an empty string.
     */
    public static String getWxAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("WX_APP_ID") != null) {
                return String.valueOf(appInfo.metaData.get("WX_APP_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
