/*
 * Rebuilds GameLastLoginInfo objects from a Parcel and makes typed arrays of them, acting as the
 * Parcelable.Creator for that type. Each method first calls PatchProxy with changeQuickRedirect
 * and returns the proxy's result when it reports isSupported. Only when the proxy declines does
 * the method run its own body.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public final class GameLastLoginInfoCreator implements Parcelable.Creator {
    public static ChangeQuickRedirect changeQuickRedirect;

    GameLastLoginInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{p}, this, changeQuickRedirect, false, 861, new Class[]{Parcel.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        PatchProxyResult infoResult = PatchProxy.proxy(new Object[]{p}, this, changeQuickRedirect, false, 859, new Class[]{Parcel.class}, GameLastLoginInfo.class);
        if (infoResult.isSupported) {
            return (GameLastLoginInfo) infoResult.result;
        }
        // Fields are read in a fixed order: int, long, string, string, long, string. The writing
        // side must use the same order and types, or every later field is misread.
        GameLastLoginInfo gameLastLoginInfo = new GameLastLoginInfo();
        gameLastLoginInfo.loginType = p.readInt();
        gameLastLoginInfo.uid = p.readLong();
        gameLastLoginInfo.session = p.readString();
        gameLastLoginInfo.nickname = p.readString();
        gameLastLoginInfo.lastLoginTime = p.readLong();
        gameLastLoginInfo.extra = p.readString();
        return gameLastLoginInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{size}, this, changeQuickRedirect, false, 860, new Class[]{Integer.TYPE}, Object[].class);
        if (result.isSupported) {
            return (Object[]) result.result;
        }
        return new GameLastLoginInfo[size];
    }
}
