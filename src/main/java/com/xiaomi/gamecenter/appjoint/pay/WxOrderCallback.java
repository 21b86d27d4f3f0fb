/*
 * Handles the order-creation stage of a WXWAP payment for an IndependentPay. A failed order is
 * reported and passed straight to dispatchError. A submitted order is turned into an OrderPurchase
 * and handed to HyDJ's wxPay, together with a WxPayResultListener that later delivers the final
 * outcome to the same IndependentPay.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.purchase.OrderPurchase;

public final class WxOrderCallback implements PayCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Payment object whose activity launches the WeChat payment and whose dispatch methods receive
     * all results.
     */
    final IndependentPay owner;

    WxOrderCallback(IndependentPay independentPay) {
        this.owner = independentPay;
    }

    @Override
    public final void onPayResult(int code, String message) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), message}, this, changeQuickRedirect, false, 845, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3708, ReportType.PAY);
        // Every code reaching this method, whatever its value, is treated as an error; nothing
        // here reports a cancel or a success.
        this.owner.dispatchError(code, message);
    }

    @Override
    public final void onOrderSubmitted(String orderId, String displayName, String feeValue, String extra) {
        OrderPurchase order;
        if (PatchProxy.proxy(new Object[]{orderId, displayName, feeValue, extra}, this, changeQuickRedirect, false, 846, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3709, ReportType.PAY);
        IndependentPay independentPay = this.owner;
        // The OrderPurchase can come from a redirect registered on IndependentPay rather than on
        // this class. Only when none handles it is the order built here from the id, display name
        // and fee, and the extra argument is not copied into it.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{orderId, displayName, feeValue}, independentPay, IndependentPay.changeQuickRedirect, false, 837, new Class[]{String.class, String.class, String.class}, OrderPurchase.class);
        if (proxy.isSupported) {
            order = (OrderPurchase) proxy.result;
        } else {
            order = new OrderPurchase();
            order.setMiOrderId(orderId);
            order.setDisplayName(displayName);
            order.setFeeValue(feeValue);
        }
        HyDJ.getInstance().wxPay(this.owner.activity, order, new WxPayResultListener(this), false, false);
    }
}
