package com.xiaomi.gamecenter.appjoint.oauth;

public final class R {
    private R() {
    }
}
