package com.xiaomi.gamecenter.appjoint.utils;

// Holds only the Robust patch redirect field.
public final class SdkPatchHolder {

    public SdkPatchHolder() {

    }

    public static com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect changeQuickRedirect;
}
