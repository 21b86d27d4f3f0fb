/*
 * Maps the PAY and LOGIN report types to the matching Logger tag fields, and get returns null for
 * any other type.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;

import java.util.HashMap;

public final class ReportTypeLogTagMap extends HashMap<ReportType, String> {

    ReportTypeLogTagMap() {
        put(ReportType.PAY, Logger.payTag);
        put(ReportType.LOGIN, Logger.loginTag);
    }
}
