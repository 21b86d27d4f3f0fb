package com.elrotro.xmct;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xiaomi.gamecenter.appjoint.MiAccountType;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.ScreenOrientation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's wrapper over the Xiaomi game SDK ({@link MiCommplatform}) for signing in with a Xiaomi account.
 * The SDK is set up on first use with the app id and key from the manifest meta-data XIAOMI_APP_ID and
 * XIAOMI_APP_KEY. Each login result goes once to every listener registered for that login.
 */
public class MiSdkManager {
    public static final String META_APP_ID = "XIAOMI_APP_ID";
    public static final String META_APP_KEY = "XIAOMI_APP_KEY";

    private static volatile MiSdkManager sInstance;
    private static volatile boolean sSdkReady;

    private final Context appContext;
    private final List<OnLoginProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final OnLoginProcessListener dispatcher = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
            List<OnLoginProcessListener> targets = new ArrayList<>(listeners);
            listeners.clear();
            for (OnLoginProcessListener listener : targets) {
                listener.finishLoginProcess(code, accountInfo);
            }
        }
    };

    private MiSdkManager(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    public static MiSdkManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MiSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new MiSdkManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The manager that runs logins (the same instance). */
    public static MiSdkManager getLoginManager(Context context) {
        return getInstance(context);
    }

    /** True once the SDK has been set up (by a first login or pay). */
    public static boolean isSdkReady() {
        return sSdkReady;
    }

    /** True when the SDK holds a signed-in Xiaomi account with a valid service token. */
    public static boolean isLoggedIn() {
        if (!sSdkReady) {
            return false;
        }
        try {
            return MiCommplatform.getInstance().getLoginInfo() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** The account of the last successful login, or null. */
    public static MiAccountInfo getAccount() {
        if (!sSdkReady) {
            return null;
        }
        return MiCommplatform.getInstance().getLoginInfo();
    }

    /** The app's identity with the Xiaomi game center, from the manifest meta-data. */
    public MiAppInfo getAppInfo() {
        MiAppInfo info = new MiAppInfo();
        Bundle meta = null;
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            meta = ai.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        info.setAppId(meta == null || meta.get(META_APP_ID) == null ? "" : String.valueOf(meta.get(META_APP_ID)));
        info.setAppKey(meta == null || meta.get(META_APP_KEY) == null ? "" : String.valueOf(meta.get(META_APP_KEY)));
        info.setOrientation(ScreenOrientation.vertical);
        return info;
    }

    /** Sets the SDK up for this activity (once; later calls only update the activity). */
    synchronized void ensureInit(Activity activity) {
        if (!sSdkReady) {
            if (appContext instanceof Application) {
                MiCommplatform.setApplication((Application) appContext);
            } else if (activity.getApplication() != null) {
                MiCommplatform.setApplication(activity.getApplication());
            }
        }
        MiCommplatform.Init(activity, getAppInfo(), null);
        sSdkReady = true;
    }

    /** Signs in with a Xiaomi account (automatic when one is kept, otherwise the SDK's login screen). */
    public void login(Activity activity, OnLoginProcessListener listener) {
        setLoginListener(listener);
        ensureInit(activity);
        MiCommplatform.getInstance().miLogin(activity, dispatcher, 0, MiAccountType.MI_SDK, null);
    }

    /** Adds a listener for the next login result. */
    public void setLoginListener(OnLoginProcessListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnLoginProcessListener listener) {
        listeners.remove(listener);
    }
}
