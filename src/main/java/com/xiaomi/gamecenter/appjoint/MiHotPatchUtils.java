package com.xiaomi.gamecenter.appjoint;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.log.Logger;

/** Hot patches of the SDK (Robust): none are shipped, so there is nothing to load. */
public class MiHotPatchUtils {
    public static void initHotPatch(Context context) {
        Logger.debug("no hot patch");
    }
}
