/*
 * Collects page and event reports from SDK callers and sends them to the data SDK and the OneTrack
 * tracker from one background thread. init stores the application context that trackEvent reads,
 * and it initializes DataSDK with a device header. startSession opens a session by resetting the
 * page queue, taking DataSDK's header and drawing a new session id. The public report methods only
 * post tasks to the handler, so callers return at once: reportEvent and reportEventDetail post an
 * EventClickTask, while reportPage, reportClick and reportClickEvent post an EventViewReportTask.
 */
package com.xiaomi.gamecenter.appjoint.report;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.xiaomi.gamecenter.appjoint.GeneralStatInfo;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.log.DebugUtils;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.utils.AndroidUtils;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.OSUtils;
import com.xiaomi.gamecenter.appjoint.utils.OneTrackManager;
import com.xiaomi.gamecenter.appjoint.utils.SocketTouch;
import com.xiaomi.gamecenter.appjoint.utils.SdkInitializer;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.EventBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.HBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.ItemBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.PageBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportData {
    /**
     * Beans for the most recent event and page; EventClickTask replaces both on every run before
     * sending them.
     */
    static EventBean currentEvent;
    static final String tag = Logger.defaultTag + ".ReportData";
    /**
     * Application context stored by init; trackEvent reads it for the cid and the client version.
     */
    static Context context;
    /**
     * Session header taken from DataSDK in startSession and refreshed for each event by
     * updateHeader; it is null until startSession runs.
     */
    static HBean header;
    static PageBean currentPage;
    static PageBean previousPage;
    /**
     * Created anew by each startSession, so pages queued in the previous session are no longer
     * referenced here.
     */
    static ConcurrentLinkedQueue<PageBean> pageQueue;
    /**
     * Random id drawn by startSession and sent as track_id with tracked events; it is empty before
     * the first session.
     */
    static String sessionId = "";

    /**
     * Started in the static initializer as soon as the class loads, so the handler exists before
     * any report method can post to it. The thread is not quit anywhere in this class.
     */
    private static HandlerThread handlerThread = new HandlerThread(tag);
    private static Handler handler;
    public static ChangeQuickRedirect changeQuickRedirect;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public ReportData() {
    }

    public static void startSession() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect,
                true, 913, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Each call starts a new DataSDK trace, an empty page queue and a new session id, so page
        // history and track ids do not carry over between sessions.
        DataSDK.updataTraceId();
        pageQueue = new ConcurrentLinkedQueue();
        header = DataSDK.getHeader();
        sessionId = SocketTouch.randomId();
    }

    /**
     * Fills a device header and initializes DataSDK. Failures while filling the header are caught,
     * and the finally block still initializes DataSDK with whatever was set and enables sending.
     */
    public static void init(Application application, MiAppInfo appInfo) {
        if (PatchProxy.proxy(new Object[]{application, appInfo}, null, changeQuickRedirect,
                true, 912, new Class[]{Application.class, MiAppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        context = application;
        // This local header shadows the static field. The local one is handed to initDataSDK,
        // while the static field is set only by startSession.
        HBean header = new HBean();
        try {
            DataSDK.setLogEnabled(DebugUtils.isDebugEnabled());
            // Registers DeviceInfoProvider2 so DataSDK can look up ua, oaid and the IMEI hashes by
            // key.
            DataSDK.initHeader(new DeviceInfoProvider2());
            header.setSdkType(2);
            header.setAndroid(Build.VERSION.RELEASE);
            OSUtils.ROM rom = OSUtils.getRom();
            // Joins the ROM name, base version and version with "|", leaving out a negative base
            // version and a null version. For example, name X, base version 3 and version "3.1"
            // give "X|3|3.1", while base version -1 with a null version gives just "X".
            header.setOs(rom.name() +
                    ((rom.getBaseVersion() < 0) ? "" : ("|" + rom.getBaseVersion())) +
                    ((rom.getVersion() != null) ? ("|" + rom.getVersion()) : ""));
            // Country code of the app's configured locale, such as "CN" for a zh_CN locale; it is
            // empty when the locale has no country.
            header.setRegion(application.getResources().getConfiguration().locale.getCountry());
            // Short standard-time name of the default time zone; daylight saving is not applied.
            header.setTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            header.setCid(DeviceInfo2.getCid(application));
            // oaid is set only when non-empty, so an empty value leaves the header's own default.
            if (!TextUtils.isEmpty(DeviceInfo2.getOaid())) {
                header.setOaid(DeviceInfo2.getOaid());
            }
            header.setImeiMd5(DeviceInfo2.imeiMd5);
            header.setImeiSha1(DeviceInfo2.imeiSha1);
            header.setImeiSha2(DeviceInfo2.imeiSha2);
            if (appInfo != null) {
                header.setDevAppId(appInfo.getAppId());
            }
            header.setUa(DeviceInfo2.userAgent);
            // A separate try block, so a failing unionId lookup still lets the log line run
            // instead of jumping to the outer catch.
            try {
                header.setUnionId(SdkInitializer.getInstance().getUnionId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.errorWithTag(tag, "initDataSDK  " + application);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                // Runs even when filling the header threw. An exception from DataSDK here is
                // swallowed and does not reach the caller.
                DataSDK.initDataSDK(application, header);
                DataSDK.allowSend(true);
            } catch (Exception ex2) {
            }
        }
    }

    // Refreshes the per-event header values: local time, network type and fuid.
    static void updateHeader(MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{entry}, null, changeQuickRedirect,
                true, 938, new Class[]{MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // Expects the session header from startSession. If the header is null, the first setter
        // throws and the catch below swallows the exception.
        if (!PatchProxy.proxy(new Object[]{entry}, null, changeQuickRedirect,
                true, 918, new Class[]{MiAppEntry.class}, Void.TYPE).isSupported) {
            try {
                header.setLocalTime(System.currentTimeMillis());
                Context applicationContext = MiCommplatform.getInstance().getApplicationContext();
                header.setNetwork(DeviceInfo2.getNetworkType(applicationContext));
                // fuid is written only when positive, so a zero or negative value keeps whatever
                // fuid the header already held.
                long fuid = GeneralStatInfo.getFuid();
                if (fuid > 0L) {
                    header.setFuid(String.valueOf(fuid));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void reportPage(String pageName, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, entry}, null, changeQuickRedirect,
                true, 931, new Class[]{String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // A page report is an event report that carries only the page name; every other value is
        // null.
        enqueueClick(pageName, null, null, null, null, null, null, entry);
    }

    public static void reportClick(String pageName, final MiAppEntry entry, String loginType, String eventName, String eventId) {
        if (PatchProxy.proxy(new Object[]{pageName, entry, loginType, eventName, eventId}, null, changeQuickRedirect,
                true, 932, new Class[]{String.class, MiAppEntry.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Sends no page id; loginType becomes the event's login type.
        enqueueClick(pageName, null, eventName, eventId, loginType, null, null, entry);
    }

    /**
     * Builds the OneTrack property map and sends it under eventType. Optional values are added
     * only when non-empty, so null and "" behave alike, while ac, sdk_service_version, unionid,
     * sdk_sessionid, client and data_type are put on every call.
     */
    static void trackEvent(String eventType, String trackId, MiAppEntry entry, String fuid, String pageName,
            String pageId, String eventName, String eventId, String itemPos, String loginType, String payType,
            String errCode, String strategyId) {
        if (PatchProxy.proxy(new Object[]{eventType, trackId, entry, fuid, pageName, pageId, eventName, eventId, itemPos, loginType, payType, errCode, strategyId},
                null, changeQuickRedirect, true, 939,
                new Class[]{String.class, String.class, MiAppEntry.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class},
                Void.TYPE).isSupported) {
            return;
        }
        if (!PatchProxy.proxy(new Object[]{eventType, trackId, entry, fuid, pageName, pageId, eventName, eventId, itemPos, loginType, payType, errCode, strategyId},
                null, changeQuickRedirect, true, 937,
                new Class[]{String.class, String.class, MiAppEntry.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class},
                Void.TYPE).isSupported) {
            Map<String, Object> properties = new HashMap<>();
            // With a null entry, the cid, sdk_jar_version, dev_appid and client_version keys are
            // all left out. dev_appid is also skipped when the entry's new app id is empty.
            if (entry != null) {
                properties.put("cid", DeviceInfo2.getCid(context));
                properties.put("sdk_jar_version", "SDK_APP_3.6.1");
                if (!TextUtils.isEmpty(entry.getNewAppId())) {
                    properties.put("dev_appid", entry.getNewAppId());
                }
                properties.put("client_version", AndroidUtils.getClientVersion(context));
            }

            if (!TextUtils.isEmpty(fuid)) {
                properties.put("fuid", fuid);
            }

            if (!TextUtils.isEmpty(trackId)) {
                properties.put("track_id", trackId);
            }

            // strategy becomes "" for a null id, and the empty check below then skips it, so a
            // null or empty strategyId adds no key.
            String strategy;
            if (TextUtils.isEmpty(strategyId)) {
                strategy = "";
            } else {
                strategy = strategyId;
            }
            properties.put("ac", "gamesdkstat");
            properties.put("sdk_service_version", "SDK_APP_3.6.1");
            properties.put("unionid", SdkInitializer.getInstance().getUnionId());
            // The session key is always sent empty; the session id travels as track_id instead
            // when EventClickTask passes it.
            properties.put("sdk_sessionid", "");
            if (!TextUtils.isEmpty(pageName)) {
                properties.put("curpage_name", pageName);
            }

            if (!TextUtils.isEmpty(pageId)) {
                properties.put("curpage_id", pageId);
            }

            if (!TextUtils.isEmpty(eventName)) {
                properties.put("curpage_event_name", eventName);
            }

            if (!TextUtils.isEmpty(eventId)) {
                properties.put("curpage_event_id", eventId);
            }

            if (!TextUtils.isEmpty(itemPos)) {
                properties.put("curpage_item_pos", itemPos);
            }

            if (!TextUtils.isEmpty(loginType)) {
                properties.put("curpage_event_login_type", loginType);
            }

            if (!TextUtils.isEmpty(payType)) {
                properties.put("curpage_event_pay_type", payType);
            }

            if (!TextUtils.isEmpty(errCode)) {
                properties.put("curpage_event_err_code", errCode);
            }

            if (!TextUtils.isEmpty(strategy)) {
                properties.put("curpage_event_strategy_id", strategy);
            }

            properties.put("client", "miapp");
            properties.put("data_type", "0");
            OneTrackManager.getInstance().track(eventType, properties);
        }
    }

    public static void reportEvent(String pageName, String pageId, String eventName, String eventId, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, entry}, null, changeQuickRedirect,
                true, 924, new Class[]{String.class, String.class, String.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        postEvent(pageName, pageId, eventName, eventId, null, null, null, entry);
    }

    public static void reportEventDetail(String pageName, String pageId, String eventName, String eventId, String loginType, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, loginType, entry}, null, changeQuickRedirect,
                true, 925, new Class[]{String.class, String.class, String.class, String.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        postEvent(pageName, pageId, eventName, eventId, loginType, null, null, entry);
    }

    /**
     * Posts an EventClickTask with no items to the handler thread and returns at once; the report
     * itself runs later on that thread.
     */
    private static void postEvent(final String pageName, final String pageId, final String eventName, final String eventId, final String loginType, final String payType, final String errCode, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, loginType, payType, errCode, entry}, null, changeQuickRedirect,
                true, 914, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, loginType, payType, errCode, entry, null}, null, changeQuickRedirect,
                true, 915, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, MiAppEntry.class, List.class}, Void.TYPE).isSupported) {
            handler.post(new EventClickTask(entry, pageName, pageId, eventName, eventId, loginType, payType, errCode, null));
        }
    }

    /**
     * Posts an EventViewReportTask with the given values to the handler thread. It is synchronized
     * on the ReportData class, like enqueueClick, which calls it while already holding that lock.
     */
    private static synchronized void postEventItems(final String pageName, final String pageId, final String eventName, final String eventId, final String loginType, final String payType, final String errCode, final MiAppEntry entry, final List<ItemBean> items) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, loginType, payType, errCode, entry, items}, null, changeQuickRedirect,
                true, 917, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, MiAppEntry.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        handler.post(new EventViewReportTask(entry, pageName, pageId, eventName, eventId, loginType, payType, errCode, items));
    }

    public static void reportClickEvent(final String pageName, final String pageId, final String eventName, final String eventId, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, entry}, null, changeQuickRedirect,
                true, 928, new Class[]{String.class, String.class, String.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // Unlike reportEvent, this goes through enqueueClick, so an EventViewReportTask carries
        // the report rather than an EventClickTask.
        enqueueClick(pageName, pageId, eventName, eventId, null, null, null, entry);
    }

    private static synchronized void enqueueClick(final String pageName, final String pageId, final String eventName, final String eventId, final String loginType, final String payType, final String errCode, final MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{pageName, pageId, eventName, eventId, loginType, payType, errCode, entry}, null, changeQuickRedirect,
                true, 916, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, MiAppEntry.class},
                Void.TYPE).isSupported) {
            return;
        }

        // Items are always null on this path.
        postEventItems(pageName, pageId, eventName, eventId, loginType, payType, errCode, entry, null);
    }
}
