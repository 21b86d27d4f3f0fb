// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: checks for the HMS service. No HMS service is here,
// so no error can be resolved by the user.
package com.huawei.hms.api;

import android.app.Activity;

/**
 * isHuaweiMobileServicesAvailable ignores the context, unlike HMS, which checks the device.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(android.content.Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
