package com.xiaomi.gamecenter.appjoint.pay;

public class SDKConfig {
    public static boolean debugEnabled;
    public static boolean reportEnabled;
    public static boolean paymentEnabled;
    public static boolean sdkDebugEnabled;
}
