// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
// Keeps the app info; no long connection is opened here.
package com.mi.milink.sdk.base;

import android.app.Application;

import com.mi.milink.sdk.data.ClientAppInfo;

public class GlobalCompat {
    /** Device facts the long connection sends with its handshake. */
    public interface DeviceInfoProvider {
        String getDeviceId();
    }

    private static Application sApplication;
    private static ClientAppInfo sClientAppInfo;
    private static DeviceInfoProvider sDeviceInfo;

    public static void init(Application application, ClientAppInfo info, DeviceInfoProvider deviceInfo) {
        sApplication = application;
        sClientAppInfo = info;
        sDeviceInfo = deviceInfo;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static ClientAppInfo getClientAppInfo() {
        return sClientAppInfo;
    }

    public static DeviceInfoProvider getDeviceInfo() {
        return sDeviceInfo;
    }
}
