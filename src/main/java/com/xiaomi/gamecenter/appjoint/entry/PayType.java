/*
 * Lists four pay types, WXWAP, ALIPAY, QPAY and ALIV2APP, plus a redirect field.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

/**
 * 支付类型
 */
public enum PayType {
    WXWAP,ALIPAY,QPAY,ALIV2APP;
    public static  ChangeQuickRedirect changeQuickRedirect;
}
