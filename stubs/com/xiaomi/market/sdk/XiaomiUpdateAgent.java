// Stand-in for the Xiaomi app-market update SDK (com.xiaomi.market.sdk), which no registry serves.
// No market is reachable here: an update check finds no update.
package com.xiaomi.market.sdk;

import android.content.Context;

public final class XiaomiUpdateAgent {

    private XiaomiUpdateAgent() {
    }

    public static void update(Context context, boolean onlyWifi) {
    }
}
