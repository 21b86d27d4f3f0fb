/*
 * Declares only a static ChangeQuickRedirect field and no behaviour.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class MiSelector {
    public static ChangeQuickRedirect changeQuickRedirect;

}
