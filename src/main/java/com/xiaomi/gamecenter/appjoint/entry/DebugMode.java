package com.xiaomi.gamecenter.appjoint.entry;

/** Server environment of the SDK. */
public enum DebugMode {
    ONLINE, SANDBOX
}
