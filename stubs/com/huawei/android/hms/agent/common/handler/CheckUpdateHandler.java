// Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), which no registry serves:
// told the result code of the app-update check.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
