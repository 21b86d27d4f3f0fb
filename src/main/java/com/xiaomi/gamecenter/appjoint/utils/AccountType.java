package com.xiaomi.gamecenter.appjoint.utils;

/** Account kinds of the SDK: the app's own (anonymous) account or a Xiaomi account. */
public enum AccountType {
    AccountType_App, AccountType_MI
}
