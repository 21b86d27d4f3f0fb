/*
 * Holds one process-wide instance that owns an id kept in private preferences. On first
 * construction it reads the id, or, when none is stored, makes one from a random UUID with its
 * dashes removed (32 hex characters) and saves it so later launches read the same id. init must
 * run before getInstance, which throws otherwise. Once an instance exists, later init calls change
 * nothing.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Keeps the install's union id (made once, kept in preferences). */
public class SdkInitializer {
    /**
     * volatile lets the unlocked null checks in init and getInstance see a fully built instance.
     */
    private static volatile SdkInitializer sInstance;
    private final String unionId;

    private SdkInitializer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mi_sdk_init", Context.MODE_PRIVATE);
        String id = prefs.getString("union_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("union_id", id).apply();
        }
        unionId = id;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (SdkInitializer.class) {
                if (sInstance == null) {
                    sInstance = new SdkInitializer(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
    }

    public static SdkInitializer getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SdkInitializer.init() first");
        }
        return sInstance;
    }

    public final String getUnionId() {
        return unionId;
    }
}
