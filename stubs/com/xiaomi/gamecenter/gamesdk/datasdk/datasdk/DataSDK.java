// Stand-in for the Xiaomi game-center data SDK (com.xiaomi.gamecenter.gamesdk.datasdk), which no registry serves.
// Keeps the header and the events in memory (and in the log when logging is on); sends nothing.
package com.xiaomi.gamecenter.gamesdk.datasdk.datasdk;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.gamesdk.datasdk.bean.EventBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.HBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.ItemBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.PageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DataSDK {
    private static HBean sHeader;
    private static HeaderValueProvider sProvider;
    private static boolean sLogEnabled;
    private static boolean sAllowSend;
    private static String sTraceId = UUID.randomUUID().toString();
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void initHeader(HeaderValueProvider provider) {
        sProvider = provider;
    }

    public static void initDataSDK(Application application, HBean header) {
        sHeader = header;
    }

    public static HBean getHeader() {
        return sHeader;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void allowSend(boolean allow) {
        sAllowSend = allow;
    }

    public static void updataTraceId() {
        sTraceId = UUID.randomUUID().toString();
    }

    public static String getTraceId() {
        return sTraceId;
    }

    public static void eventClick(PageBean page, Collection<PageBean> pages, EventBean event, List<ItemBean> items) {
        record("click", page, event);
    }

    public static void eventView(PageBean page, Collection<PageBean> pages, EventBean event, List<ItemBean> items) {
        record("view", page, event);
    }

    public static List<String> getEvents() {
        return new ArrayList<>(sEvents);
    }

    private static void record(String kind, PageBean page, EventBean event) {
        String line = kind + " page=" + page + " event=" + event + " trace=" + sTraceId;
        sEvents.add(line);
        if (sLogEnabled) {
            Log.d("DataSDK", line);
        }
    }
}
