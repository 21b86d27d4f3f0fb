// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing stand-in: every payment answers unpaid (resultStatus 6001, the user did not pay).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String UNPAID_STATUS = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("memo", "unpaid: Alipay is not available");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"" + UNPAID_STATUS
                + "\",\"msg\":\"unpaid\"}}");
        return result;
    }

}
