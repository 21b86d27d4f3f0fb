/*
 * Creates a unified payment order off the main thread and reports the outcome to a PayCallback.
 * onPreExecute logs a report. doInBackground sends a MessageRequestCreateUnifiedOrder built from
 * the constructor's context, app credentials and MiBuyInfo, with the pay type as its argument.
 * onPostExecute sorts the returned string: empty responses and known short codes become
 * onPayResult failures, while anything else is parsed as JSON and passed to onOrderSubmitted.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.protocol.MessageRequestCreateUnifiedOrder;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUniOrderTask extends AsyncTask<Integer, Void, String> {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String appId;
    private String appKey;
    /**
     * Gets at most one call per run: onPayResult on a failure path or onOrderSubmitted after a
     * successful parse.
     */
    private PayCallback callback;
    private Context context;
    private MiBuyInfo info;
    /**
     * Sent as the only element of the request's argument array in doInBackground.
     */
    private String payType;

    public CreateUniOrderTask(Context context, String appId, String appKey, MiBuyInfo miBuyInfo, String payType, PayCallback listener) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.info = miBuyInfo;
        this.payType = payType;
        this.callback = listener;
    }

    @Override
    public void onPreExecute() {
        // A supported patch replaces the report and the superclass call; the other two task
        // methods use the same guard.
        boolean patched = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 827, new Class[0], Void.TYPE).isSupported;
        if (!patched) {
            ReporterUtils.getInstance().xmsdkReport(3677, ReportType.PAY);
            super.onPreExecute();
        }
    }

    @Override
    public String doInBackground(Integer... params) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, 829, new Class[]{Integer[].class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        MessageRequestCreateUnifiedOrder request = new MessageRequestCreateUnifiedOrder(this.context, this.appId, this.appKey, this.info);
        String type = this.payType;
        PatchProxyResult proxy2 = PatchProxy.proxy(new Object[]{type}, request, MessageRequestCreateUnifiedOrder.changeQuickRedirect, false, 885, new Class[]{String.class}, String.class);
        // Without a patch on the request, sendRequest gets the pay type in a one-element array;
        // the result is either a short status code or order JSON.
        return proxy2.isSupported ? (String) proxy2.result : request.sendRequest(new String[]{type});
    }

    @Override
    public void onPostExecute(String result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 828, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onPostExecute(result);
        // Null or empty response fails with 3087 and the payment-list failure message.
        if (TextUtils.isEmpty(result)) {
            ReporterUtils.getInstance().xmsdkReport(3680, ReportType.PAY);
            PayCallback payCallback = this.callback;
            if (payCallback != null) {
                payCallback.onPayResult(3087, "获取支付列表失败");
                return;
            }
            return;
        } else if ("5010".equals(result)) {
            ReporterUtils.getInstance().xmsdkReport(3681, ReportType.PAY);
            PayCallback payCallback2 = this.callback;
            if (payCallback2 != null) {
                payCallback2.onPayResult(3087, "您已经支付过了");
                return;
            }
            return;
        } else if ("3523".equals(result)) {
            ReporterUtils.getInstance().xmsdkReport(3683, ReportType.PAY);
            PayCallback payCallback3 = this.callback;
            if (payCallback3 != null) {
                payCallback3.onPayResult(3523, "连续订阅付费失败");
                return;
            }
            return;
        } else if (!"200".equals(result) && result.length() < 5) {
            ReportInfo info = new ReportInfo.Builder().setPageName("3679").setReportType(ReportType.PAY).setSdkSource(result).build();
            ReporterUtils.getInstance().report(info);
            PayCallback payCallback4 = this.callback;
            if (payCallback4 != null) {
                payCallback4.onPayResult(3087, "获取支付列表失败");
                return;
            }
            return;
        } else {
            try {
                // A bare "200" parses as a number, not an object, so it ends in the JSONException
                // branch.
                JSONObject json = new JSONObject(result);
                String orderId = json.optString("orderId");
                // optLong yields 0 for a missing or non-numeric fee, so feeValue becomes "0"
                // rather than throwing.
                long fee = json.optLong("feeValue");
                String displayName = json.optString("displayName");
                String feeValue = String.valueOf(fee);
                ReporterUtils.getInstance().xmsdkReport(3678, ReportType.PAY);
                // The extra argument is always null from this task.
                this.callback.onOrderSubmitted(orderId, displayName, feeValue, null);
            } catch (JSONException e) {
                // Malformed JSON is reported apart from status-code failures but yields the same
                // 3087 result.
                ReporterUtils.getInstance().xmsdkReport(3682, ReportType.PAY);
                e.printStackTrace();
                if (this.callback != null) {
                    this.callback.onPayResult(3087, "获取支付列表失败");
                }
            }
        }
    }
}
