/*
 * Carries one page and event report onto ReportData's handler thread. ReportData.postEvent
 * constructs the task, and run refreshes the shared header, replaces ReportData's current page and
 * event beans, and hands them with the page queue to DataSDK.eventClick. It then logs a summary
 * and forwards the same values to ReportData.trackEvent. The task writes ReportData's static
 * state, so it depends on running on that single handler thread, where posted tasks execute one at
 * a time in posting order.
 */
package com.xiaomi.gamecenter.appjoint.report;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.EventBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.PageBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.List;

public final class EventClickTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final String pageName;
    final String pageId;
    final String eventName;
    final String eventId;
    final String loginType;
    final String payType;
    final String errCode;
    /**
     * Passed unchanged to DataSDK.eventClick and to the log; ReportData.postEvent always supplies
     * null here.
     */
    final List items;
    final MiAppEntry entry;

    /**
     * Only stores references. Any of the strings may be null, and trackEvent later drops the null
     * or empty ones.
     */
    EventClickTask(MiAppEntry entry, String pageName, String pageId, String eventName, String eventId, String loginType, String payType, String errCode, List items) {
        this.entry = entry;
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
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect,
                false, 941, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        try {
            // The header exists only after ReportData.startSession. Before that the refresh is
            // skipped, because updateHeader dereferences the header.
            if (ReportData.header != null) {
                ReportData.updateHeader(entry);
            }

            // Fresh beans are made on each run, so a task never carries over values set by an
            // earlier one.
            ReportData.currentPage = new PageBean();
            ReportData.currentEvent = new EventBean();
            ReportData.currentPage.setName(this.pageName);
            ReportData.currentPage.setId(this.pageId);
            ReportData.currentEvent.setName(this.eventName);
            ReportData.currentEvent.setId(this.eventId);
            ReportData.currentEvent.setLoginType(this.loginType);
            ReportData.currentEvent.setPayType(this.payType);
            ReportData.currentEvent.setErrCode(this.errCode);
            DataSDK.eventClick(ReportData.currentPage, ReportData.pageQueue, ReportData.currentEvent, items);

            StringBuilder builder = new StringBuilder();
            builder.append("click pageName=");
            builder.append(this.pageName);
            builder.append(",pageId=");
            builder.append(this.pageId);
            builder.append(",eventName=");
            builder.append(this.eventName);
            builder.append(",eventId=");
            builder.append(this.eventId);
            builder.append(",loginType=");
            builder.append(this.loginType);
            builder.append(",payType=");
            builder.append(this.payType);
            builder.append(",errcode=");
            builder.append(this.errCode);
            builder.append(",items=");
            builder.append(this.items);

            // Stays empty when no session header exists, and trackEvent then leaves out the fuid
            // property.
            String fuid = "";
            if (ReportData.header != null) {
                builder.append(",fuid=");
                builder.append(ReportData.header.getFuid());
                builder.append(",localTime=");
                builder.append(ReportData.header.getLocalTime());
                builder.append(",networkType=");
                builder.append(ReportData.header.getNetwork());
                builder.append(",ext=");
                builder.append(ReportData.header.getExtra());

                fuid = ReportData.header.getFuid();
            }
            Logger.debugWithTag(ReportData.tag, builder.toString());

            // The session id is sent as the track id. Item position and strategy id are passed
            // empty, so they are left out of the tracked properties.
            ReportData.trackEvent("EVENT_CLICK", ReportData.sessionId, this.entry, fuid, this.pageName, this.pageId,
                    this.eventName, this.eventId, "", this.loginType, this.payType, this.errCode, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
