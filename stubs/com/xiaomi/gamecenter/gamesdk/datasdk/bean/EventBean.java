// Stand-in for the Xiaomi game-center data SDK (com.xiaomi.gamecenter.gamesdk.datasdk), which no registry serves.
package com.xiaomi.gamecenter.gamesdk.datasdk.bean;

public class EventBean {
    private String name;
    private String id;
    private String loginType;
    private String payType;
    private String errCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", id=" + id + ", loginType=" + loginType + ", payType=" + payType + ", errCode=" + errCode + "}";
    }
}
