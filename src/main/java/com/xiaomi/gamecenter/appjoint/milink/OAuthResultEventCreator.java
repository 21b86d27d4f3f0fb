/*
 * Recreates LoginEvent.OAuthResultEvent objects from a Parcel and supplies typed arrays of them.
 * Fields are read back in a fixed sequence that must match the order in which they were written to
 * the parcel.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 解析 OAuthResultEvent.
 */
public final class OAuthResultEventCreator implements Parcelable.Creator {
    public static ChangeQuickRedirect changeQuickRedirect;

    OAuthResultEventCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Two PatchProxy checks run in turn: the first for this Object-returning method, the
        // second typed to OAuthResultEvent. Either one can supply the result.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 748, new Class[]{Parcel.class}, Object.class);
        if (proxyResult.isSupported) {
            return proxyResult.result;
        }
        PatchProxyResult eventProxyResult = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 746, new Class[]{Parcel.class}, LoginEvent.OAuthResultEvent.class);
        if (eventProxyResult.isSupported) {
            return (LoginEvent.OAuthResultEvent) eventProxyResult.result;
        }
        LoginEvent.OAuthResultEvent result = new LoginEvent.OAuthResultEvent((byte) 0);
        // Parcel reads are positional, so reordering any of these lines would shift every later
        // field.
        result.resultCode = parcel.readInt();
        result.userId = parcel.readString();
        result.accessToken = parcel.readString();
        result.serviceToken = parcel.readString();
        result.appId = parcel.readString();
        result.pkgName = parcel.readString();
        // Boolean.valueOf gives true only for the string "true", ignoring case; null or any other
        // text gives false.
        result.success = Boolean.valueOf(parcel.readString());
        result.accountType = AccountType.valueOf(parcel.readString());
        return result;
    }

    @Override
    public final Object[] newArray(int i) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{i}, this, changeQuickRedirect, false, 747, new Class[]{Integer.TYPE}, Object[].class);
        if (proxyResult.isSupported) {
            return (Object[]) proxyResult.result;
        }
        // The array is typed as OAuthResultEvent[] so Parcel can store the created events in it.
        return new LoginEvent.OAuthResultEvent[i];
    }
}
