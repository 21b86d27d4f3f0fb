// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the details of a finished Huawei payment.
package com.huawei.hms.support.api.pay;

/**
 * Fields are fixed or null, unlike HMS, which fills them from the payment's outcome.
 */
public class PayResultInfo {
    private int returnCode = 30000;
    private String errMsg = "unpaid: Huawei pay is not available";
    private String userName;
    private String orderID;
    private String amount;
    private String time;
    private String requestId;
    private String sign;

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSign() {
        return sign;
    }
}
