/*
 * Holds only a private static socketState, which starts at -1, and the static changeQuickRedirect.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class SocketTouch {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static int socketState = -1;
}
