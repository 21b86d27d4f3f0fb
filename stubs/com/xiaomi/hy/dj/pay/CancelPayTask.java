// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
// Cancelling an unpaid order needs no server call here.
package com.xiaomi.hy.dj.pay;

import android.content.Context;

import com.xiaomi.hy.dj.model.AppInfo;
import com.xiaomi.hy.dj.purchase.OrderPurchase;

public class CancelPayTask {
    public CancelPayTask(Context context, OrderPurchase purchase, AppInfo appInfo, String reason) {
        android.util.Log.i("HyDJ", "cancel order " + (purchase == null ? null : purchase.getMiOrderId()) + " " + reason);
    }
}
