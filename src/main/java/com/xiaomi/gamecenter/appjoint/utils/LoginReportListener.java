/*
 * Wraps a login listener: it forwards the result first, then sends at most one report event chosen
 * from the result code and the scene. Only the scenes "quan" (LOGIN report type) and "subcribe"
 * (PAY report type) produce a report; any other scene reports nothing.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;

public final class LoginReportListener implements OnLoginProcessListener {
    LoginReportListener(OnLoginProcessListener onLoginProcessListener, String scene) {
        listener = onLoginProcessListener;
        this.scene = scene;
    }

    @Override
    public void finishLoginProcess(int retCode, MiAccountInfo info) {
        // A null wrapped listener is skipped, but the reporting below still runs.
        if (listener != null) {
            listener.finishLoginProcess(retCode, info);
        }
        // Codes -3204 and -3007 report 2065 or 3732, codes -3201 and -3006 report 2068 or 3734,
        // and every other code, including 0, reports 2067 or 3733; for example, retCode -3006 with
        // scene "subcribe" reports 3734.
        if (retCode != -3204 && retCode != -3007) {
            if (retCode != -3201 && retCode != -3006) {
                if ("quan".equals(scene)) {
                    ReporterUtils.getInstance().xmsdkReport(2067, ReportType.LOGIN);
                } else if ("subcribe".equals(scene)) {
                    ReporterUtils.getInstance().xmsdkReport(3733, ReportType.PAY);
                }
            } else if ("quan".equals(scene)) {
                ReporterUtils.getInstance().xmsdkReport(2068, ReportType.LOGIN);
            }else if ("subcribe".equals(scene)){
                ReporterUtils.getInstance().xmsdkReport(3734, ReportType.PAY);
            }
        } else if ("quan".equals(scene)) {
            ReporterUtils.getInstance().xmsdkReport(2065, ReportType.LOGIN);
        } else if ("subcribe".equals(scene)) {
            ReporterUtils.getInstance().xmsdkReport(3732, ReportType.PAY);
        }
    }

    final OnLoginProcessListener listener;
    final String scene;
}
