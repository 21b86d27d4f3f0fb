package com.vivo.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** System helpers of the vivo account library. */
public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /** The device id the account reports carry; falls back to ANDROID_ID where the IMEI may not be read. */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Throwable e) {
            VLog.d(TAG, "getImei: " + e);
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                VLog.d(TAG, "getAndroidId: " + e);
            }
        }
        return imei == null ? "" : imei;
    }
}
