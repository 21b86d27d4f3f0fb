/*
 * Handler for init and payment results of the owning MiCommplatform. For what 100, arg1 holds the
 * init result code and obj a message. The handler notifies the init listener, tracks an active
 * event, and sends a login-type report. For PAYMENT_CALLBACK it clears the touch flag, writes a
 * pay runtime log and notifies the pay listener. Any other what value shows the generic error
 * toast.
 */
package com.xiaomi.gamecenter.appjoint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.log.RuntimeLogManager;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

public class MiCommplatform$2 extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCommplatform owner;

    MiCommplatform$2(MiCommplatform commplatform, Looper looper) {
        super(looper);
        this.owner = commplatform;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 537, new Class[]{Message.class}, Void.TYPE).isSupported) return;
        switch (msg.what) {
            case 100:
                Logger.infoWithTag(Logger.defaultTag, "InitCallback. retCode:" + msg.arg1);
                if (this.owner.mOnInitProcessListener != null) {
                    // String.valueOf turns a null obj into the text "null", so the listener never
                    // receives a null message.
                    this.owner.mOnInitProcessListener.finishInitProcess(msg.arg1, String.valueOf(msg.obj));
                }
                Map<String, Object> valueMap = new HashMap<>();
                // Only -2001, MiCode.MI_INIT_SUCCESS, counts as success; every other code is
                // tracked as fail.
                valueMap.put("is_active", msg.arg1 == -2001 ? "success" : "fail");
                AnalyticsTracker.getInstance().track("active", valueMap);
                ReporterUtils reporter = ReporterUtils.getInstance();
                if (-2001 == msg.arg1) {
                    reporter.report(new ReportInfo.Builder().setPageName("10001").setReportType(ReportType.LOGIN).build());
                    return;
                } else {
                    // On failure the init code is sent in the product id field; for example, -2000
                    // becomes "-2000".
                    reporter.report(new ReportInfo.Builder().setPageName("10002").setReportType(ReportType.LOGIN).setProductId(String.valueOf(msg.arg1)).build());
                    return;
                }
            case MiCommplatform.PAYMENT_CALLBACK:
                Logger.infoWithTag(Logger.defaultTag, "PaymentCallback. retCode:" + msg.arg1);
                MiCommplatform.getInstance().setTouch(false);
                // MiCommplatform.appInfo must be set before a payment message arrives, or getAppId
                // throws NullPointerException.
                RuntimeLogManager.getInstance().writeLog(MiCommplatform.appInfo.getAppId(), "pay");
                if (this.owner.mOnPayProcessListener != null) {
                    // The pay listener is optional; without one the result is dropped after
                    // logging.
                    this.owner.mOnPayProcessListener.finishPayProcess(msg.arg1, String.valueOf(msg.obj));
                    return;
                }
                return;
            default:
                Logger.infoWithTag(Logger.defaultTag, "ErrorCallback. retCode:" + msg.arg1);
                ToastUtil.showResultToast(1000, "", null);
                return;
        }
    }
}
