/*
 * Two constants classify a game's kind; the enum also carries changeQuickRedirect.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public enum MiAppType {
    //单机游戏
    offline,
    //网络游戏
    online;

    public static ChangeQuickRedirect changeQuickRedirect;

}
