/*
 * Holds only the SchemeType enum with its six fixed constants, plus the patch redirect fields;
 * there is no other behaviour.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public final class UiUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public enum SchemeType {
        GAMECENTER, MIBICENTER, HTTP, UNKNOW, MIGAMESDK, MISERVICESDK;

        public static ChangeQuickRedirect changeQuickRedirect;
    }
}
