/*
 * Names the two kinds of verification, login and pay.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public enum VerifyType {
    login,
    pay;

    public static ChangeQuickRedirect changeQuickRedirect;
}
