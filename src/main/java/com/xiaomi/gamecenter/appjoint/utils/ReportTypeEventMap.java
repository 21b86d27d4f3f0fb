/*
 * Maps the PAY and LOGIN report types to event names, and any other type, such as UPDATE, looks up
 * as null.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;

import java.util.HashMap;

public final class ReportTypeEventMap extends HashMap<ReportType, String> {

    ReportTypeEventMap() {
        put(ReportType.PAY, "pay_report");
        put(ReportType.LOGIN, "login_report");
    }
}
