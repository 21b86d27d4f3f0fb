/*
 * Mutable record of one monitoring event: type, client, index, time, step, exception text, pay
 * details (code, type, order and pay ids), count, app id, SDK index and package name, plus errCode
 * and scene. The constructor sets every field except errCode and scene, which stay null until
 * their setters run. Only those two setters return this, so they can be chained onto the
 * constructor call. MonitorData holds a list of these records.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class MonitorTagData {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String type;
    private String client;
    private String index;
    private long time;
    private String step;
    private String exception;
    private String errCode;
    private String scene;
    private int payCode;
    private String payType;
    private String pkgName;
    private String orderId;
    private String payId;
    private int num;
    private String appId;
    private int sdkIndex;

    /**
     * The parameters do not follow field order: pkgName comes last, after sdkIndex, and errCode
     * and scene are absent, so callers must match this exact sequence.
     */
    public MonitorTagData(
            String type,
            String client,
            String index,
            long time,
            String step,
            String exception,
            int payCode,
            String payType,
            String orderId,
            String payId,
            int num,
            String appId,
            int sdkIndex,
            String pkgName) {
        this.type = type;
        this.client = client;
        this.index = index;
        this.time = time;
        this.step = step;
        this.exception = exception;
        this.payCode = payCode;
        this.payType = payType;
        this.orderId = orderId;
        this.payId = payId;
        this.num = num;
        this.appId = appId;
        this.sdkIndex = sdkIndex;
        this.pkgName = pkgName;
    }

    public String getAppId() {
        return appId;
    }

    public String getClient() {
        return client;
    }

    /**
     * Null unless setErrCode was called, since the constructor takes no error code.
     */
    public String getErrCode() {
        return errCode;
    }

    public String getException() {
        return exception;
    }

    public String getIndex() {
        return index;
    }

    public int getNum() {
        return num;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getPayId() {
        return payId;
    }

    public String getPayType() {
        return payType;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Likewise null until setScene runs.
     */
    public String getScene() {
        return scene;
    }

    public int getSdkIndex() {
        return sdkIndex;
    }

    public String getStep() {
        return step;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Returns this, so a caller can write new MonitorTagData(...).setErrCode(code).setScene(scene)
     * in one expression.
     */
    public MonitorTagData setErrCode(String errCode) {
        this.errCode = errCode;
        return this;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Chainable like setErrCode; every other setter returns void and cannot be chained.
     */
    public MonitorTagData setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public void setSdkIndex(int sdkIndex) {
        this.sdkIndex = sdkIndex;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

}
