// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
// Billing answers unpaid: every Alipay / WeChat purchase ends in onError(ERROR_UNPAID).
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.hy.dj.purchase.Purchase;

public class HyDJ {
    public static final int ERROR_UNPAID = 18006;
    public static String REMOTE_IP = "";
    private static final HyDJ INSTANCE = new HyDJ();
    private static String sAppId;
    private static String sAppKey;
    private static Context sContext;

    public static void init(Context context, String appId, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppId = appId;
        sAppKey = appKey;
    }

    public static HyDJ getInstance() {
        return INSTANCE;
    }

    public void aliPay(Activity activity, Purchase purchase, PayResultCallback callback, boolean signAvailable, boolean payAvailable) {
        answerUnpaid(callback);
    }

    public void wxPay(Activity activity, Purchase purchase, PayResultCallback callback, boolean signAvailable, boolean payAvailable) {
        answerUnpaid(callback);
    }

    private static void answerUnpaid(final PayResultCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_UNPAID, "unpaid");
            }
        });
    }
}
