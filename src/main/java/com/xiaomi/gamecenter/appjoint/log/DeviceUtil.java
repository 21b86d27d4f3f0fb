/*
 * Reads build and device properties from android.os.SystemProperties by reflection and joins them
 * into one cached device string, and labels the active network connection. getDeviceInfo() calls
 * getSystemProperty() for five properties and getDeviceModel() for the model name. It builds the
 * string on the first call and returns the same string afterwards. getNetworkType() maps the
 * active network to "WIFI", a mobile generation label, a mobile subtype name, or "". Every method
 * first gives PatchProxy the chance to return its own result instead.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.reflect.Method;

public class DeviceUtil {
    /**
     * Set on the first getDeviceInfo call and reused afterwards, so property changes made later
     * are not reflected.
     */
    private static String cachedDeviceInfo;
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String[] invalidImeis = {null, "", "000000000000000"};
    private static final String[] invalidMacs = {"02:00:00:00:00:00"};

    private static String getDeviceModel() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 678, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String marketName = "";
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection;
            // any failure is printed and the default value is kept.
            Class<?> spCls = Class.forName("android.os.SystemProperties");
            Method getMth = spCls.getMethod("get", String.class);
            marketName = ((String) getMth.invoke(null, "ro.product.marketname"));
            // A null or empty market name falls back to ro.product.model. Unlike
            // getSystemProperty, no "empty" placeholder is used here, so a failed lookup can
            // return "".
            if (TextUtils.isEmpty(marketName)) {
                marketName = ((String) getMth.invoke(null, "ro.product.model"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return marketName;
    }

    public static String getDeviceInfo(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 676, new Class[]{Context.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // The check and the assignment are not atomic, so concurrent first calls may each build
        // the string, though each builds it from the same properties.
        if (cachedDeviceInfo == null) {
            StringBuilder sb = new StringBuilder();
            // Six fields, each followed by "|", including the last. For example, manufacturer "M",
            // model "X", release "11", display id "D", sdk "30" and device "d" give
            // "M|X|11|D|30|d|".
            sb.append(getSystemProperty("ro.product.manufacturer")).append("|")
                    .append(getDeviceModel()).append("|")
                    .append(getSystemProperty("ro.build.version.release")).append("|")
                    .append(getSystemProperty("ro.build.display.id")).append("|")
                    .append(getSystemProperty("ro.build.version.sdk")).append("|")
                    .append(getSystemProperty("ro.product.device")).append("|");
            cachedDeviceInfo = sb.toString();
        }
        return cachedDeviceInfo;
    }

    private static String getSystemProperty(String property) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{property}, null, changeQuickRedirect, true, 677, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String value = "";
        try {
            Class<?> spCls = Class.forName("android.os.SystemProperties");
            Method getMth = spCls.getMethod("get", String.class);
            value = ((String) getMth.invoke(null, property));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null, blank or whitespace-only values, and failed lookups, all become "empty"; for
        // example, "  " has a trimmed length of 0.
        if (value != null && TextUtils.getTrimmedLength(value) > 0) {
            return value;
        }
        return "empty";
    }

    public static String getNetworkType(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 679, new Class[]{Context.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // Returns "" when there is no active network or it is not connected.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subTypeName = info.getSubtypeName();
                // Known 2G, 3G and LTE subtypes map to fixed labels; any other subtype falls to
                // the default branch.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 5-35 Mbps
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        return "4G";
                    default:
                        // The name comparison ignores case, so "wcdma" also gives "3G"; an
                        // unlisted name such as "NR" is returned as it is.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        } else {
                            return subTypeName;
                        }
                }
            } else {
                // Connected types other than Wi-Fi and mobile, such as ethernet, also give "".
                return "";
            }
        }
        return "";
    }
}
