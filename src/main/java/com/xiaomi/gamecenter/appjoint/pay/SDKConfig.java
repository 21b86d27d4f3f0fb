package com.xiaomi.gamecenter.appjoint.pay;

/**
 * Process-wide static flags with no volatile or locking.
 */
public class SDKConfig {
    public static boolean debugEnabled;
    public static boolean reportEnabled;
    /** The SDK's test environment (test MiLink channel and servers, staging addresses, test keys), not whether payment is on. */
    public static boolean paymentEnabled;
    public static boolean sdkDebugEnabled;
}
