/*
 * Records one page-view event for analytics. The constructor captures the page, event, login,
 * payment and error fields plus an item list. When run, it writes them into the static fields
 * shared through ReportData: the current page, the current event, the page history queue and the
 * previous page. It then hands them to DataSDK.eventView, logs a debug line and forwards the same
 * fields to ReportData.trackEvent as "EVENT_PV". Because the history lives in shared statics, the
 * order in which tasks run decides what the queue holds.
 */
package com.xiaomi.gamecenter.appjoint.report;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.EventBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.PageBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.List;

public final class EventViewReportTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiAppEntry appEntry;
    final String pageId;
    final String pageName;
    final String eventId;
    final String eventName;
    final String loginType;
    final String errCode;

    final String payType;

    final List items;

    /**
     * Parameter order differs from field order: name comes before id for both page and event, so
     * callers must pass pageName before pageId and eventName before eventId.
     */
    EventViewReportTask(MiAppEntry appEntry, String pageName,
                        String pageId,
                        String eventName, String eventId,
                        String loginType,
                        String payType,
                        String errCode,
                        List items) {
        this.appEntry = appEntry;
        this.pageName = pageName;
        this.pageId = pageId;
        this.eventName = eventName;
        this.eventId = eventId;
        this.loginType = loginType;
        this.payType = payType;
        this.errCode = errCode;
        this.items = items;
    }

    @Override
    public final void run() {
        // When PatchProxy reports the call as supported, run returns at once and none of the
        // reporting below happens.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 942, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // The header is only refreshed from this entry when it already exists; nothing here
            // creates it.
            if (ReportData.header != null) {
                ReportData.updateHeader(this.appEntry);
            }
            ReportData.currentPage = new PageBean();
            ReportData.currentPage.setName(this.pageName);
            ReportData.currentPage.setId(this.pageId);
            ReportData.currentEvent = new EventBean();
            ReportData.currentEvent.setName(this.eventName);
            ReportData.currentEvent.setId(eventId);
            ReportData.currentEvent.setLoginType(this.loginType);
            ReportData.currentEvent.setPayType(this.payType);
            ReportData.currentEvent.setErrCode(this.errCode);
            // History is kept only when the queue exists. A page is appended only if its name
            // differs from the last page added, so views A, A, B add A and then B.
            if (ReportData.pageQueue != null) {
                // keep at most 20 pages in the history
                if (ReportData.pageQueue.size() >= 20) {
                    // The oldest entry is dropped before the name check, so a repeated page at
                    // full size leaves 19 entries.
                    ReportData.pageQueue.poll();
                }
                if (ReportData.previousPage == null || !ReportData.previousPage.getName().equals(ReportData.currentPage.getName())) {
                    ReportData.pageQueue.add(ReportData.currentPage);
                    ReportData.previousPage = ReportData.currentPage;
                }
            }
            // The whole shared history queue is passed along with the current page and event.
            DataSDK.eventView(ReportData.currentPage,
                    ReportData.pageQueue,
                    ReportData.currentEvent,
                    this.items);
            // Logging is re-synced with SDKConfig.reportEnabled on every run.
            DataSDK.setLogEnabled(SDKConfig.reportEnabled);
            StringBuilder sb = new StringBuilder();
            sb.append("view pageName=").append(this.pageName)
                    .append(",pageId=").append(this.pageId)
                    .append(",eventName=").append(this.eventName)
                    .append(",loginType=").append(this.loginType)
                    .append(",eventId=").append(this.eventId)
                    .append(",payType=").append(this.payType)
                    .append(",errcode=").append(this.errCode)
                    .append(",items=").append(this.items);
            // fuid stays empty when there is no header, and it is passed as such to trackEvent.
            String fuid = "";
            if (ReportData.header != null) {
                sb.append(",fuid=").append(ReportData.header.getFuid())
                        .append(",localTime=").append(ReportData.header.getLocalTime())
                        .append(",networkType=").append(ReportData.header.getNetwork())
                        .append(",ext=").append(ReportData.header.getExtra());
                fuid = ReportData.header.getFuid();
            }
            Logger.debugWithTag(ReportData.tag, sb.toString());

            // Two argument positions are passed as empty strings; every other field mirrors what
            // went to DataSDK.
            ReportData.trackEvent("EVENT_PV", ReportData.sessionId, this.appEntry, fuid,
                    this.pageName, this.pageId,
                    this.eventName, this.eventId, "", this.loginType, this.payType, this.errCode, "");

        } catch (Exception e) {
            // Any exception ends the remaining steps silently apart from the stack trace, so a
            // failure partway through can leave the shared page and event fields updated without a
            // trackEvent call.
            e.printStackTrace();
        }
    }
}
