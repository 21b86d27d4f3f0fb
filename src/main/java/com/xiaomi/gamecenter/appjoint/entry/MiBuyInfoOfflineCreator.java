/*
 * Rebuilds MiBuyInfoOffline objects from a Parcel for Android's Parcelable mechanism. The untyped
 * createFromParcel and newArray overrides each call PatchProxy.proxy first, and otherwise delegate
 * to the typed createFromParcel2 and newArray2. The constructor is package-private, so only code
 * in this package, such as MiBuyInfoOffline.CREATOR, can create one.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class MiBuyInfoOfflineCreator implements Parcelable.Creator {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public Object[] newArray(int i) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 634, new Class[]{Integer.TYPE}, Object[].class);
        if (proxy.isSupported) {
            return (Object[]) proxy.result;
        }
        // The array's element type is MiBuyInfoOffline, with i null slots.
        return newArray2(i);
    }

    MiBuyInfoOfflineCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 635, new Class[]{Parcel.class}, Object.class);
        if (proxy.isSupported) {
            return proxy.result;
        }
        return createFromParcel2(parcel);
    }

    public MiBuyInfoOffline createFromParcel2(Parcel parcel) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 633, new Class[]{Parcel.class}, MiBuyInfoOffline.class);
        if (proxy.isSupported) {
            return (MiBuyInfoOffline) proxy.result;
        }
        // The reads mirror writeToParcel: two strings and then an int. Swapping the first two
        // reads would put the product code into cpOrderId.
        MiBuyInfoOffline miBuyInfoOffline = new MiBuyInfoOffline();
        miBuyInfoOffline.setCpOrderId(parcel.readString());
        miBuyInfoOffline.setProductCode(parcel.readString());
        // No range check happens here, so a parcelled count can fall outside what isValid accepts.
        miBuyInfoOffline.setCount(parcel.readInt());
        return miBuyInfoOffline;
    }

    public MiBuyInfoOffline[] newArray2(int i) {
        // A negative i throws NegativeArraySizeException.
        return new MiBuyInfoOffline[i];
    }
}
