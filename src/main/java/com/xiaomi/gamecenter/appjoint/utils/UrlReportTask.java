/*
 * Sends one stats report as an HTTP GET. run gathers channel, app, device and optional user fields
 * into a map, URL-encodes them into a query string on ReporterUtils.statsUrl, and opens the
 * connection. It logs only the response code together with num. Failures inside the request are
 * printed and swallowed, and an opened connection is disconnected in finally. The type parameter
 * is fixed to LOGIN whatever step is passed.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wali.gamecenter.report.utils.TelUtils;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class UrlReportTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final Context context;
    final int num;
    final String step;
    final boolean withUid;

    UrlReportTask(Context context, int num, String step, boolean withUid) {
        this.context = context;
        this.num = num;
        this.step = step;
        this.withUid = withUid;
    }

    @Override
    public final void run() {
        // A supported proxy result skips the whole report.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1394, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            HashMap params = new HashMap();
            params.put("CID", DeviceInfo2.getChannel(this.context));
            params.put("appid", ReporterUtils.appId);
            params.put("cpChannel", DeviceInfo2.getChannel(this.context));
            params.put("md5imei", DeviceInfo2.md5Imei);
            params.put("num", String.valueOf(this.num));
            params.put("step", this.step);
            // uid is added only when withUid is set and ReporterUtils.uid is non-empty, so
            // otherwise the key is absent from the query.
            if (this.withUid) {
                try {
                    if (!TextUtils.isEmpty(ReporterUtils.uid)) {
                        params.put("uid", ReporterUtils.uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            params.put("ac", "xmsdk");
            params.put("client", "miapp");

            // ext carries a JSON string with the package name and the send time in milliseconds,
            // and it is URL-encoded like any other value.
            JSONObject json = new JSONObject();
            json.put("packageName", this.context.getPackageName());
            json.put("from", "miapp");
            json.put("upload", "urlconnection");
            json.put("localtime", String.valueOf(System.currentTimeMillis()));
            params.put("ext", json.toString());

            params.put("IMEI", DeviceInfo2.imei);
            params.put("oaid", DeviceInfo2.getOaid());

            params.put("index", ReporterUtils.index);
            params.put("type", "LOGIN");
            params.put("ua", TelUtils.get_device_agent_(this.context));


            params.put("ver", "SDK_APP_3.6.1");

            // empty values still add a separator but are otherwise left out of the query
            StringBuilder sb = new StringBuilder();
            // The order of pairs in the query follows HashMap iteration order, not the order of
            // the put calls.
            for (Map.Entry entry : ((Set<Map.Entry>) params.entrySet())) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // A null value also counts as empty. If the first entries visited are empty,
                // nothing is added, because the separator depends on the builder already holding
                // text. An empty entry later on leaves a doubled "&&" where its pair would have
                // been.
                if (!TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    sb.append((String) entry.getKey());
                    sb.append("=");
                    try {
                        // If encoding fails, the key and "=" are already appended, so that pair is
                        // sent with no value.
                        sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            URL url = new URL(ReporterUtils.statsUrl + "?" + sb.toString());
            connection = ((HttpURLConnection) url.openConnection());
            // getResponseCode sends the request, and the response body is never read.
            int responseCode = connection.getResponseCode();
            Logger.info("urlXmsdkReport statusCode:" + responseCode + " num:" + this.num);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // connection stays null if building the URL or openConnection fails, so disconnect
            // runs only for a connection that was opened.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }

    }
}
