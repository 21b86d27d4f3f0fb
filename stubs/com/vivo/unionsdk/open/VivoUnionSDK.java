// Stand-in for the vivo union SDK (com.vivo.unionsdk), which no registry serves: initSdk records the
// app id; no vivo account or payment service is reached.
package com.vivo.unionsdk.open;

import android.content.Context;

public final class VivoUnionSDK {

    private static String appId;

    private VivoUnionSDK() {
    }

    public static void initSdk(Context context, String appId, boolean isDebug, VivoConfigInfo configInfo) {
        VivoUnionSDK.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    /** Billing stand-in: the payment answers unpaid (-1, not paid). */
    public static void payV2(android.app.Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (callback != null) {
            // The callback runs at once, before payV2 returns; vivo's SDK answers only after its
            // payment screen closes.
            callback.onVivoPayResult(-1, new OrderResultInfo(payInfo.getCpOrderNo(), null, payInfo.getOrderAmount()));
        }
    }

    /** Billing stand-in: the queried order is not paid (1). */
    public static void queryOrderResult(VivoQueryOrderInfo queryInfo, QueryOrderCallback callback) {
        if (callback != null) {
            callback.onResult(1, new OrderResultInfo(queryInfo.getCpOrderNumber(), queryInfo.getOrderNumber(), queryInfo.getOrderAmount()));
        }
    }

    public static void sendCompleteOrderNotification(OrderResultInfo orderResultInfo) {
    }
}
