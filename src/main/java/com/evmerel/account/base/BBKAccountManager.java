package com.evmerel.account.base;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Facts about the vivo account app (com.bbk.account) on the device. */
public class BBKAccountManager {
    public static final String ACCOUNT_PACKAGE = "com.bbk.account";
    private static volatile BBKAccountManager sInstance;
    private final Context mContext;

    private BBKAccountManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static BBKAccountManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BBKAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new BBKAccountManager(context);
                }
            }
        }
        return sInstance;
    }

    /** versionCode of the vivo account app, or -1 when it is not installed. */
    public int getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(ACCOUNT_PACKAGE, 0);
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
