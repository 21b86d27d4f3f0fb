package com.elrotro.xmct;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.OnPayProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;

/** The app's wrapper over the Xiaomi game SDK's payment: one purchase through the SDK's cashier. */
public class MiPayManager {
    private static volatile MiPayManager sInstance;
    private final Context appContext;

    private MiPayManager(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    public static MiPayManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MiPayManager.class) {
                if (sInstance == null) {
                    sInstance = new MiPayManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Pays {@code buyInfo}; the listener hears -4006 (paid), -4005 (cancelled) or another code (failed,
     * e.g. -4001 when no Xiaomi account is signed in).
     */
    public void pay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        MiSdkManager.getInstance(appContext).ensureInit(activity);
        MiCommplatform.getInstance().miUniPay(activity, buyInfo, listener);
    }
}
