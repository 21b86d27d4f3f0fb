/*
 * Singleton over private preferences that map app ids to account-type names. init must come before
 * getInstance, which otherwise throws IllegalStateException. fillAppEntry stamps an entry with the
 * host package and the stored account type.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;

/** Which account kind each app id signed in with, and the host package facts for an app entry. */
public class PackgeInfoHelper {
    private static final String PREFS = "mi_sdk_account_type";
    private static volatile PackgeInfoHelper sInstance;
    private final Context context;

    private PackgeInfoHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Double-checked locking on the volatile field means only the first init's context is
        // kept; later calls are ignored.
        if (sInstance == null) {
            synchronized (PackgeInfoHelper.class) {
                if (sInstance == null) {
                    sInstance = new PackgeInfoHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
    }

    public static PackgeInfoHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("PackgeInfoHelper.init() first");
        }
        return sInstance;
    }

    public final AccountType getAccountType(String appId) {
        // The key is String.valueOf(appId), so a null id uses the key "null"; a missing entry or
        // an unknown stored name falls back to AccountType_MI.
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(appId), null);
        if (name == null) {
            return AccountType.AccountType_MI;
        }
        try {
            return AccountType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return AccountType.AccountType_MI;
        }
    }

    public final void setAccountType(String appId, AccountType type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // apply() writes to disk later, but a read right after on the same preferences already
        // sees the new value.
        editor.putString(String.valueOf(appId), type.name()).apply();
    }

    public final void fillAppEntry(MiAppEntry entry) {
        if (entry != null) {
            entry.setPackageName(context.getPackageName());
            entry.setAccountType(getAccountType(entry.getNewAppId()));
        }
    }
}
