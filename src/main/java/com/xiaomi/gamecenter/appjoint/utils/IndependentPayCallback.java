package com.xiaomi.gamecenter.appjoint.utils;

/** Result of a purchase paid straight through Alipay or WeChat (no cashier): the same pay codes as the cashier's. */
final class IndependentPayCallback extends LocalPayCallback {

    IndependentPayCallback(String appId) {
        super(appId);
    }
}
