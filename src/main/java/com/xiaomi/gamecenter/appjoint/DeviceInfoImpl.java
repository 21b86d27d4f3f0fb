/*
 * Supplies the handshake's device id from DeviceInfo2's static imeiMd5, read at each call so it
 * reflects whatever that field holds at the time.
 */
package com.xiaomi.gamecenter.appjoint;

import com.mi.milink.sdk.base.GlobalCompat;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;

/** Device facts for the MiLink handshake. */
public class DeviceInfoImpl implements GlobalCompat.DeviceInfoProvider {
    final MiCommplatform owner;

    DeviceInfoImpl(MiCommplatform owner) {
        this.owner = owner;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo2.imeiMd5;
    }
}
