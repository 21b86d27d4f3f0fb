package com.elrotro.mgarden.utils.netutils;

/** Answer listing the classes bought for a while. */
public class TempBuyClazzResult extends NetResult {
    private java.util.List<String> info;

    public java.util.List<String> getInfo() {
        return info;
    }

    public void setInfo(java.util.List<String> info) {
        this.info = info;
    }
}
