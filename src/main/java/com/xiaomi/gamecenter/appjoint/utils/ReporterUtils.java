/*
 * Singleton that turns each report call into a text line, adds it to a synchronized in-memory list
 * and logs it under the MiReporter tag; nothing is removed from the list. Static fields hold the
 * app id, the uid and a session index set by init and ChangeIndex. The two fast methods hand a
 * UrlReportTask to the shared executor or to a new thread.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.PayInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's step reports ("xmsdk" codes). Each report is kept in memory and written to the runtime log;
 * the fast reports go out as pixel requests through {@link UrlReportTask}.
 */
public class ReporterUtils {
    public static String appId = "";
    public static String uid = "";
    public static String index = "";
    /** Address of the pixel the fast reports load (a setting; tests point it at the stand-in server). */
    public static String statsUrl = "https://stats.example/1px.gif";
    private static Context sContext;
    private static final ReporterUtils INSTANCE = new ReporterUtils();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static ReporterUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context when there is one, and a null app id becomes empty. A session
     * index is made only if none exists yet, so repeated inits keep the current index.
     */
    public static void init(Context context, String appId) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ReporterUtils.appId = appId == null ? "" : appId;
        if (index.length() == 0) {
            ChangeIndex();
        }
    }

    /** Starts a new report session index (one per login or pay). */
    public static void ChangeIndex() {
        // A random UUID with its dashes removed: 32 hex characters.
        index = UUID.randomUUID().toString().replace("-", "");
    }

    public static String getIndex() {
        return index;
    }

    public static void FastXmsdkReport(Context context, int num) {
        // Both fast variants send the same report; the last argument is true only for the one run
        // on its own new thread.
        HyUtils.getExecutor().execute(new UrlReportTask(context, num, "fast", false));
    }

    public static void FastXmsdkReportThread(Context context, int num) {
        new Thread(new UrlReportTask(context, num, "fast", true)).start();
    }

    public final List<String> getReports() {
        // Returns a copy, so callers can iterate it without holding the list's lock, and later
        // reports do not appear in it.
        return new ArrayList<>(reports);
    }

    private void record(String line) {
        reports.add(line);
        Logger.debugWithTag("MiReporter", line);
    }

    /**
     * Lines start with their kind, as "xmsdk 153" followed by the report type's string form.
     */
    public final void xmsdkReport(int code, ReportType type) {
        record("xmsdk " + code + " " + type);
    }

    public final void xmsdkReport(int code, ReportType type, String productId) {
        record("xmsdk " + code + " " + type + " " + productId);
    }

    public final void xmsdkReport(int code, ReportType type, PayInfo payInfo) {
        record("xmsdk " + code + " " + type + " " + payInfo);
    }

    public final void xmsdkReport(int code, String errCode) {
        record("xmsdk " + code + " err=" + errCode);
    }

    public final void xmsdkReportCp(String key) {
        record("cp " + key);
    }

    public final void xmsdkReportCrash(int code) {
        record("crash " + code);
    }

    public final void report(ReportInfo info) {
        // A null info records "report null" instead of throwing.
        record("report " + (info == null ? null : info.getReportType() + " page=" + info.getPageName() + " err=" + info.getErrCode()));
    }

    public final void report(int code) {
        record("pay " + code);
    }

    public final void report(int code, PayInfo payInfo) {
        record("pay " + code + " " + payInfo);
    }

    public final void report(int code, String uid, String cpOrderId, PayInfo payInfo) {
        record("pay " + code + " uid=" + uid + " order=" + cpOrderId + " " + payInfo);
    }

    public final void reportSubscribe(int code) {
        record("subscribe " + code);
    }

    public final void reportSubscribe(int code, String extra) {
        record("subscribe " + code + " " + extra);
    }

    public final void reportLive() {
        record("live");
    }
}
