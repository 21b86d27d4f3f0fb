// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves. No GeTui service is
// here: the push service never starts, so setTag answers 20004 (service not initialized).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    public static final int SET_TAG_SERVICE_NOT_INITIALIZED = 20004;

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        return SET_TAG_SERVICE_NOT_INITIALIZED;
    }

    /**
     * This is always null, unlike GeTui once the client is registered.
     */
    public String getClientid(Context context) {
        return null;
    }
}
