/*
 * Lists two pay modes, simple and custom, plus a static redirect field.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

/**
 * 支付模式
 * 例如简单支付
 */
public enum PayMode {
    simple,custom;
    public static ChangeQuickRedirect changeQuickRedirect;
}
