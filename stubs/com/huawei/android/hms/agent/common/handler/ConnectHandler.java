// Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent), which no registry serves:
// told the result code of connecting to HMS (0 = connected).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
