/*
 * Builds CouponInfo objects from a Parcel by delegating to CouponInfo's Parcel constructor, and
 * creates typed arrays for unmarshalling.
 */
package com.xiaomi.gamecenter.appjoint.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfoCreator implements Parcelable.Creator<CouponInfo> {
    CouponInfoCreator() {
    }

    @Override
    public CouponInfo createFromParcel(Parcel source) {
        return new CouponInfo(source);
    }

    @Override
    public CouponInfo[] newArray(int size) {
        return new CouponInfo[size];
    }
}
