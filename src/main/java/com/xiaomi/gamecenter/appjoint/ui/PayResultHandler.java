/*
 * Runs a payment request on the looper given at construction; msg.what picks the channel (100 for
 * Alipay, 101 for WeChat Pay) and msg.obj carries the Purchase. For each channel it rebuilds the
 * activity's payInfo, reads the signing and password-free flags from payAvailability and reports
 * the call. It then hands the purchase to HyDJ together with a result callback that holds this
 * handler. Those callbacks later reach back through this handler's activity field, so the payInfo
 * set here is what they report.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.purchase.Purchase;

public class PayResultHandler extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Shared with AlipayResultCallback and WxPayResultCallback, which read its payInfo and
     * subscribeTag and call its finish and result methods.
     */
    final PayListActivity activity;

    PayResultHandler(PayListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if(PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1059, new Class[]{Message.class}, Void.TYPE).isSupported) {
            return;
        }
        // Availability flags are keyed by type: 100/101 password-free, 102/103 signing (Alipay/WeChat)
        boolean aliPayAvailable = false;
        // Each flag stays false unless payAvailability holds its key, so a missing key means that
        // option is off.
        boolean aliSignAvailable = false;
        boolean wxPayAvailable = false;
        boolean wxSignAvailable = false;
        switch (msg.what) {
            case 100: // Alipay
                // payInfo is rebuilt before anything reads it, so the reports here and the later
                // result callback all see data for this request.
                activity.payInfo = activity.buildPayInfo();
                // msg.obj must be a Purchase; anything else throws ClassCastException here.
                Purchase aliPayPurchase = (Purchase) msg.obj;
                // containsKey is checked first because assigning a null from get to a boolean
                // would throw; a key mapped to null would still throw.
                if (activity.payAvailability.containsKey(100)) {
                    aliPayAvailable = activity.payAvailability.get(100);
                }
                if (activity.payAvailability.containsKey(102)) {
                    aliSignAvailable = activity.payAvailability.get(102);
                }
                AnalyticsTracker.trackLegacy("pay_alipay_call", "pay", activity.payInfo.toString(), null);
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("168").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3625").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
                Logger.infoWithTag(Logger.payTag, "开始调用支付宝,canSign = " + aliSignAvailable + " canPasswordFree = " + aliPayAvailable);
                // The flags are passed as sign flag then password-free flag, that is the value for
                // key 102, then the value for key 100.
                HyDJ.getInstance().aliPay(activity, aliPayPurchase, new AlipayResultCallback(this),aliSignAvailable,aliPayAvailable);
                break;
            case 101: // WeChat Pay
                activity.payInfo = activity.buildPayInfo();
                Purchase wxPayPurchase = (Purchase) msg.obj;
                if (activity.payAvailability.containsKey(101)) {
                    wxPayAvailable = activity.payAvailability.get(101);
                }
                if (activity.payAvailability.containsKey(103)) {
                    wxSignAvailable = activity.payAvailability.get(103);
                }
                AnalyticsTracker.trackLegacy("pay_wx_call", "pay", activity.payInfo.toString(), null);
                ReporterUtils.getInstance().xmsdkReport(172, ReportType.PAY, activity.payInfo);
                ReporterUtils.getInstance().xmsdkReport(3616, ReportType.PAY, activity.payInfo);
                Logger.infoWithTag(Logger.payTag, "开始调用微信支付,canSign = " + wxSignAvailable + " canPasswordFree = " + wxPayAvailable);
                // The same order holds for WeChat: the value for key 103, then the value for key
                // 101.
                HyDJ.getInstance().wxPay(activity, wxPayPurchase, new WxPayResultCallback(this),wxSignAvailable,wxPayAvailable);
                break;
            default:
                // Any other what value ends the activity with error -1011 and starts no payment.
                activity.finishWithError(-1011, "支付参数错误");
        }
    }
}
