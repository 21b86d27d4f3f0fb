/*
 * Five plain constants with no fields or methods, usable as outcome labels.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public enum NetworkSuccessStatus {
    FIRST_REQUEST, OK, RESULT_EMPTY_ERROR, NO_ANYMORE, IO_ERROR;
    public static ChangeQuickRedirect changeQuickRedirect;
}
