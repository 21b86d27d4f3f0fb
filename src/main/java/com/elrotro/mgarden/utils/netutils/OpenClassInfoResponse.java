package com.elrotro.mgarden.utils.netutils;

/** Answer with the number of open classes (JSON strings like {"LZ":n}). */
public class OpenClassInfoResponse extends NetResult {
    private java.util.List<String> info;

    public java.util.List<String> getInfo() {
        return info;
    }

    public void setInfo(java.util.List<String> info) {
        this.info = info;
    }
}
