/*
 * Wraps one pay channel entry of the order answer, reading its two fields once in the constructor.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import org.json.JSONObject;

/** One pay channel of the unified order answer: {"payment":"WXWAP","status":"1"}. */
public class PaymentTypeList {
    private final String payment;
    private final String status;

    public PaymentTypeList(JSONObject json) {
        // A null object or a missing key leaves the field null rather than empty.
        this.payment = json == null ? null : json.optString("payment", null);
        this.status = json == null ? null : json.optString("status", null);
    }

    public String getPayment() {
        return payment;
    }

    public String getStatus() {
        return status;
    }
}
