/*
 * Parcelable.Creator that rebuilds ActionTransfor.DataAction objects from a Parcel.
 * createFromParcel reads four values in a fixed order: action string, result enum name, bundle,
 * then actionId int. That order must match the order in which the writing side put them into the
 * parcel. newArray returns a DataAction array of the requested size.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public final class DataActionCreator implements Parcelable.Creator {
    public static ChangeQuickRedirect changeQuickRedirect;

    DataActionCreator() {

    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Two proxy checks run in turn, the first typed as returning Object and the second as
        // DataAction; the first one that reports supported supplies the return value.
        PatchProxyResult bridgeResult = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false, 953, new Class[]{Parcel.class}, Object.class);
        if (bridgeResult.isSupported) {
            return bridgeResult.result;
        }
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false, 951, new Class[]{Parcel.class}, ActionTransfor.DataAction.class);
        if (proxyResult.isSupported) {
            return ((ActionTransfor.DataAction) proxyResult.result);
        }

        ActionTransfor.DataAction action = new ActionTransfor.DataAction();
        action.action = in.readString();
        // Enum valueOf throws IllegalArgumentException if the string names no ActionResult
        // constant, and NullPointerException if it is null.
        action.result = ActionTransfor.ActionResult.valueOf(in.readString());
        action.bundle = in.readBundle();
        action.actionId = in.readInt();
        return action;
    }

    @Override
    public final Object[] newArray(int size) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 952, new Class[]{Integer.TYPE}, Object[].class);
        if (proxyResult.isSupported) {
            return ((Object[]) proxyResult.result);
        }

        // A size of 0 gives an empty array.
        return new ActionTransfor.DataAction[size];
    }
}
