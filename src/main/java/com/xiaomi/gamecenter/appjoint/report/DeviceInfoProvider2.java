/*
 * Answers header value lookups for the data SDK. ReportData.init registers an instance through
 * DataSDK.initHeader, and getValue maps each key to a DeviceInfo2 value that is read at the time
 * of the call.
 */
package com.xiaomi.gamecenter.appjoint.report;

import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.HeaderValueProvider;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

// Supplies device identifiers to the data SDK header by key.
public final class DeviceInfoProvider2 implements HeaderValueProvider {
    /**
     * Redirect hook checked by PatchProxy.proxy at the start of getValue; when the hook reports
     * the call as handled, its result is returned instead of running the body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Package-level constructor; ReportData.init creates the instance it registers.
     */
    DeviceInfoProvider2() {
    }

    @Override
    public final String getValue(String property) {

        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{property}, this, changeQuickRedirect,
                false, 940, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // b stays -1 unless a case matches, and each hashCode case is confirmed with equals. For
        // example, "oaid" gives b=3 and returns getOaid(), while an unknown key such as "mac"
        // leaves -1 and yields "". A null key throws NullPointerException from hashCode.
        byte b = -1;
        switch (property.hashCode()) {
            case 3724:
                if (property.equals("ua")) {
                    b=(byte)2;
                }
                break;
            case 3403373:
                if (property.equals("oaid")) {
                    b = (byte) 3;
                }
                break;
            case 1915664278:
                if (property.equals("imeiMd5")) {
                    b = (byte) 0;
                }
                break;
            case -743765523:
                if (property.equals("imeiSha1")) {
                    b = (byte)1;
                }
                break;
        }
        switch (b) {
            case 0:
                return DeviceInfo2.imeiMd5;
            case 1:
                return DeviceInfo2.imeiSha1;
            case 2:
                return DeviceInfo2.userAgent;
            case 3:
                return DeviceInfo2.getOaid();
            default:
                return "";
        }
    }
}
