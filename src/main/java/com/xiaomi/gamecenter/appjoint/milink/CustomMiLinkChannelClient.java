/*
 * Wraps MiLinkChannelClientCompat's sendSync in a synchronous send that validates the packet,
 * waits with a fixed timeout of 15000, and turns cancellation or MiLink failures into a null
 * return. Each caught failure is logged, reported under one stat code and tracked as a Milink
 * step. Callers therefore have to null-check the reply, while invalid packets raise
 * IllegalArgumentException instead.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.text.TextUtils;

import com.mi.milink.log.MiLinkLog;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkChannelClientCompat;
import com.mi.milink.sdk.client.MiLinkException;
import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

public class CustomMiLinkChannelClient extends MiLinkChannelClientCompat {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final PacketData sendPacketSync(PacketData packet) {
        // The same 15000 timeout passed to sendSync below is handed to the proxy as an Integer
        // argument.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{packet, new Integer(15000)}, this, changeQuickRedirect, false, 744, new Class[]{PacketData.class, Integer.TYPE}, PacketData.class);
        if (proxyResult.isSupported) {
            return (PacketData) proxyResult.result;
        } else if (packet == null) {
            throw new IllegalArgumentException(" packet is null");
        } else if (TextUtils.isEmpty(packet.getCommand())) {
            throw new IllegalArgumentException("Packet's command is null");
        } else {
            String exception = null;
            try {
                exception = "normal";
                // A normal reply returns here; only the two caught exception types fall through to
                // the failure reporting below, and any other exception reaches the caller.
                return sendSync(packet, 15000);
            } catch (CancellationException e) {
                exception = e.getClass().getSimpleName();
                MiLinkLog.e("MiLinkChannelClient", "task CancellationException", e, new Object[0]);
            } catch (MiLinkException e) {
                MiLinkLog.e("MiLinkChannelClient", "task MiLinkException", e, new Object[0]);
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(exception)) {
                try {
                    URLEncoder.encode(exception, "UTF-8");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Reached only after a caught exception, so this report and tracking step always mark
            // a failed send.
            ReporterUtils.getInstance().xmsdkReport(7527, ReportType.MILINK);
            AnalyticsTracker.trackMilinkStep("get_channel_result_exception", "");
            return null;
        }
    }
}
