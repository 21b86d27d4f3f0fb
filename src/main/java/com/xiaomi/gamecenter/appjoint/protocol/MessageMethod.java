package com.xiaomi.gamecenter.appjoint.protocol;

/** HTTP method of an SDK request. */
public enum MessageMethod {
    GET, POST
}
