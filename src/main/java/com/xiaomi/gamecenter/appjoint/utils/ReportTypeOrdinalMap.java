/*
 * Gives each ReportType a small case number indexed by its ordinal: LOGIN is 1, PAY is 2, UPDATE
 * is 3, and any other constant is 0.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;

public final class ReportTypeOrdinalMap {
    static final int[] $SwitchMap$com$wali$gamecenter$report$ReportType;

    static {
        int[] iArr = new int[ReportType.values().length];
        $SwitchMap$com$wali$gamecenter$report$ReportType = iArr;
        // Each assignment is caught separately, so a constant missing from the enum at run time
        // leaves only its own slot at 0.
        try {
            iArr[ReportType.LOGIN.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$wali$gamecenter$report$ReportType[ReportType.PAY.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$com$wali$gamecenter$report$ReportType[ReportType.UPDATE.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
    }
}
