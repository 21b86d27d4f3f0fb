// Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), which no registry serves.
// init/destroy just record whether the agent is started; no Huawei services are reached, so
// connect answers HMS_NOT_AVAILABLE and the update check answers NO_UPDATE.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;

public final class HMSAgent {

    public static final int HMS_NOT_AVAILABLE = -1005;
    public static final int NO_UPDATE = 0;

    private static volatile boolean inited;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        inited = app != null;
        return inited;
    }

    public static void destroy() {
        inited = false;
    }

    public static boolean isInited() {
        return inited;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(HMS_NOT_AVAILABLE);
        }
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        if (handler != null) {
            handler.onResult(NO_UPDATE);
        }
    }
}
