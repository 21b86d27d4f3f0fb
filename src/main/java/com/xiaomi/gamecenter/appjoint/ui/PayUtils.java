/*
 * Both entry points funnel into submit, which logs the order and posts it as a message to a new
 * PayResultHandler bound to the main looper, so the payment step runs on the UI thread whichever
 * thread calls in. The two callers differ only in the message code.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.os.Looper;

import com.wali.gamecenter.report.model.PayInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.hy.dj.purchase.OrderPurchase;

/** Hands a cashier order to the HyDJ payment (through {@link PayResultHandler}): 100 Alipay, 101 WeChat Pay. */
final class PayUtils {
    private PayUtils() {
    }

    static void aliapiSubmitPurchase(PayListActivity activity, PayInfo payInfo, OrderPurchase purchase) {
        submit(activity, payInfo, purchase, 100);
    }

    static void wxapiSubmitPurchase(PayListActivity activity, PayInfo payInfo, OrderPurchase purchase) {
        submit(activity, payInfo, purchase, 101);
    }

    private static void submit(PayListActivity activity, PayInfo payInfo, OrderPurchase purchase, int what) {
        Logger.infoWithTag(Logger.payTag, "submit purchase " + purchase + " " + payInfo);
        // A new handler is made for each call, so no state is carried from one purchase to the
        // next.
        PayResultHandler handler = new PayResultHandler(activity, Looper.getMainLooper());
        handler.sendMessage(handler.obtainMessage(what, purchase));
    }
}
