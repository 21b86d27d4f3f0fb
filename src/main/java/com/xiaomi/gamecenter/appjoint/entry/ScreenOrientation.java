/*
 * Lists two screen orientations, horizontal and vertical, plus a static redirect field.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

/**
 * 屏幕方向
 */
public enum ScreenOrientation {
    horizontal,vertical;
    public static ChangeQuickRedirect changeQuickRedirect;
}
