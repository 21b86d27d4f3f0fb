/*
 * Common base for the Milink result classes: it holds the parsed return code and requires each
 * subclass to build its protobuf response in toMessage.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public abstract class MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Subclass constructors set this from JSON; it stays 0 when the key is absent or no JSON was
     * given.
     */
    protected int retCode;

    public abstract GeneratedMessageV3 toMessage();

    public final int getRetCode() {
        return this.retCode;
    }
}
