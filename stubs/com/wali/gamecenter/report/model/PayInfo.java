// Stand-in for the Xiaomi game-center report library (com.wali.gamecenter.report), which no registry serves.
package com.wali.gamecenter.report.model;

public class PayInfo {
    public String orderId;
    public String payFee;
    public String productCode;
    public String couponPay;
    public String couponValid;
    public String weChatPay;
    public String aliPay;

    @Override
    public String toString() {
        return "{orderId=" + orderId + ", payFee=" + payFee + ", productCode=" + productCode + ", couponPay=" + couponPay
                + ", couponValid=" + couponValid + ", weChatPay=" + weChatPay + ", aliPay=" + aliPay + "}";
    }
}
