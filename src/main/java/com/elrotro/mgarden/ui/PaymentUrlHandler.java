/*
 * Intercepts WebView navigations that are payment links and starts a payment with the link's query
 * parameters. Two URL shapes match: scheme elrotro with host com.elrotro and path /link/payment,
 * or scheme intent with host com.elrotro.pay. A match copies every query parameter into a map and
 * hands it to PayHelper.payXiaomi when the device check passes. Returning true tells the caller
 * the URL was consumed, and any other outcome returns false so loading continues.
 */
package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.pay.PayHelper;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;

import java.util.HashMap;

public class PaymentUrlHandler implements WebUrlHandler {
    @Override
    public boolean shouldOverrideUrlLoading(BaseActivity activity, WebView view, Uri url) {
        try {
            // TextUtils.equals accepts nulls, but the second test calls equals on the scheme and
            // host directly, so a URL without them throws here and the catch turns it into false.
            boolean canPay = (TextUtils.equals(url.getScheme(), "elrotro") && TextUtils.equals(url.getHost(),"com.elrotro") && TextUtils.equals(url.getPath(), "/link/payment"))
                    || (url.getScheme().equals("intent") && url.getHost().equals("com.elrotro.pay"));
            if (canPay) {
                HashMap<String, String> data = new HashMap<>();
                for (String key : url.getQueryParameterNames()) {
                    data.put(key, url.getQueryParameter(key));
                }
                // Only when both keys are present, good_id replaces kernelId; for
                // ?kernelId=5&good_id=9 the map ends with kernelId=9.
                if (data.containsKey("kernelId") && data.containsKey("good_id")) {
                    data.put("kernelId",data.get("good_id"));
                }
                // The disable parameter is compared case-insensitively, so "TRUE" or "true" skips
                // payment and an absent value keeps it.
                if (SystemUtils2.isXiaomi(MGardenApplication.instance) && !"true".equalsIgnoreCase(data.get("isDisableXiaomiPay"))) {
                    PayHelper.payXiaomi(activity, data);
                    // Stores kernelId under SP_CURRENT_PAY_GOODS_ID, writing an empty string when
                    // the link had no kernelId.
                    SharedPrefs.saveString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", data.get("kernelId")==null?"":data.get("kernelId"));
                    return true;
                }
            }
        }
        catch (Exception e) {

        }
        // Reached for non-matching URLs, a failed device check, a disabled flag, or any exception.
        return false;
    }

}
