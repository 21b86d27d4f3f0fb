/*
 * Static helpers that read device and app facts: the MAC address and local IP, the current process
 * name, permission state, manifest meta-data values, the telephony device id, the default input
 * method and the debuggable flag. Most helpers catch failures and return an empty string, false or
 * a fixed default instead of throwing.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {

    /**
     * Formats bytes as two-digit lowercase hex pairs joined by colons; for example, {0x0A, 0xFF}
     * becomes "0a:ff". Null or empty input gives "".
     */
    static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte i = 0; i < bytes.length; i++) {
                // The mask drops the sign extension, so byte -1 becomes "ff" and not "ffffffff".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                //如果是1，则需要补0
                if (1 == hex.length()) {
                    // A single hex digit gets a leading zero: 0x0A gives "a" here, and the output
                    // becomes "0a".
                    builder.append(0);
                }
                builder.append(hex);
                //每转换一位，增加一个:符号
                if (i < bytes.length - 1) {
                    builder.append(":");
                }
            }
        }
        return builder.toString();
    }


    public static String getMacAddress() {
        String strMacAddr = "";
        try {
            // The MAC is found through the interface that owns the first non-loopback address. Any
            // exception along the way leaves the result as "".
            InetAddress ip = InetAddress.getByName(getLocalIpAddress());
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            byte[] strMacAddrBytes = network.getHardwareAddress();
            strMacAddr = bytesToHex(strMacAddrBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMacAddr == null ? "" : strMacAddr;
    }

    /**
     * 获取当前进程名
     *
     */
    public static String getCurrentProcessName(Context context) {
        // The process name is found by matching this process's pid against the running app
        // processes. The result is "" if the manager or the list is null, or if nothing matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        if (manager == null)
            return processName;

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }


    public static boolean hasPermission(Context context, String permission) {
        // From API 23 the runtime permission check is used. Older releases ask PackageManager
        // whether this package holds the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order across all interfaces,
            // which may be IPv4 or IPv6. Returns null if there is none or if a SocketException
            // occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getWxAppId(Context context) {
        String wxAppId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing WX_APP_ID key gives "".
            wxAppId = appInfo.metaData.getString("WX_APP_ID", "");
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return wxAppId;
    }

    public static String getUmengChannel(Context context) {
        // "gardenchannel" is the default if the key is absent. Because the catch takes any
        // Exception, it is also returned if the meta-data bundle itself is missing.
        String umengChannel = "gardenchannel";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            umengChannel = appInfo.metaData.getString("UMENG_CHANNEL", "gardenchannel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return umengChannel;
    }

    public static boolean isFirstIssue(Context context) {
        boolean isFirst = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing first_issue flag reads as false.
            isFirst = appInfo.metaData.getBoolean("first_issue", false);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return isFirst;
    }

    public static boolean isHuawei(Context context) {
        // The channel is compared without regard to case, so "Huawei" or "HUAWEI" also match. The
        // default channel never matches.
        return getUmengChannel(context).equalsIgnoreCase("huawei");
    }

    public static String getHuaweiPayKey(Context context) {
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("HUA_WEI_PAY_RSA_KEY_PUBLIC", "");
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return key;
    }

    public static String getDeviceId(Context context){
        String id = "";
        try {
            // The result stays "" if the context is null or READ_PHONE_STATE is not granted. It
            // also stays "" on any exception, which the empty catch swallows. Otherwise the
            // manager's value is returned as it is.
            if (context != null && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                if(telephonyManager != null)
                    id = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
        }
        return id;
    }

    public static String getInputMethod(Context context){
        try {
            if (context != null) {
                // Returns the id of the default input method from secure settings. Returns "" if
                // the context is null or the read throws.
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /** Whether raw error codes are shown to the user: only in debuggable builds. */
    public static boolean shouldShowErrorText(Context context) {
        // A null context gives false.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
