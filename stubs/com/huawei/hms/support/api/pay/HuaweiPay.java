// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: Huawei pay. Billing stand-in: every order answers unpaid.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.pay.PayReq;

public class HuaweiPay {
    public static final Api<Api<?>> PAY_API = new Api<>("HuaweiPay.API");

    public static final HuaweiPayApiImpl HuaweiPayApi = new HuaweiPayApiImpl();

    public static class HuaweiPayApiImpl {
        public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq req) {
            return new PendingResult<>(new PayResult());
        }

        /**
         * The data is ignored here; HMS reads the payment from it.
         */
        public PayResultInfo getPayResultInfoFromIntent(Intent data) {
            return new PayResultInfo();
        }
    }
}
