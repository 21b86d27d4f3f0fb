/*
 * Lazily built singleton that posts upload entities as JSON. report picks the staging or
 * production address by DebugUtils.isSdkDebugEnabled, and uses the monitor address instead when
 * the entity is an UploadJsonPayMonitorEntity. It serializes with Gson and sends the text through
 * BasicAuthConnection, returning its RequestResult.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.google.gson.Gson;

public class SdkLogReporter {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Built on the first getInstance call.
     */
    private static SdkLogReporter instance;
    /**
     * Public and mutable, so a caller can change the targets before report reads them.
     */
    public static String monitorLogUrl = "https://log-api.example/sdkservice/api/log/reportmonitordata";
    public static String monitorLogUrlStaging = "http://log-test.example/sdkservice/api/log/reportmonitordata";
    public static String onlineLogUrl = "https://log-api.example/sdkservice/api/log/reportsdkonlinelog";
    public static String onlineLogUrlStaging = "http://log-test.example/sdkservice/api/log/reportsdkonlinelog";

    private SdkLogReporter() {
    }

    public static SdkLogReporter getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 684, new Class[0], SdkLogReporter.class);
        if (proxy.isSupported) {
            return (SdkLogReporter) proxy.result;
        }
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (SdkLogReporter.class) {
                if (instance == null) {
                    instance = new SdkLogReporter();
                }
            }
        }
        return instance;
    }

    public final RequestResult report(UploadJsonListLogEntity uploadJsonListLogEntity) {
        String logUrl;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{uploadJsonListLogEntity}, this, changeQuickRedirect, false, 685, new Class[]{UploadJsonListLogEntity.class}, RequestResult.class);
        if (proxy.isSupported) {
            return (RequestResult) proxy.result;
        }
        // The debug flag chooses between the staging and production online-log addresses.
        if (DebugUtils.isSdkDebugEnabled()) {
            logUrl = onlineLogUrlStaging;
        } else {
            logUrl = onlineLogUrl;
        }
        // Pay monitor data goes to its own endpoint
        if (uploadJsonListLogEntity instanceof UploadJsonPayMonitorEntity) {
            // The monitor address overrides the online one, with the same debug rule deciding
            // between staging and production.
            logUrl = DebugUtils.isSdkDebugEnabled() ? monitorLogUrlStaging : monitorLogUrl;
        }
        BasicAuthConnection basicAuthConnection = new BasicAuthConnection(logUrl);
        basicAuthConnection.disableParamsInUrl();
        // Gson writes the concrete subclass's fields by reflection, so the JSON keys are the field
        // names.
        return basicAuthConnection.request(new Gson().toJson(uploadJsonListLogEntity));
    }
}
