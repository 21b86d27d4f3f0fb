package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer of the account check (info holds e.g. checkSelfToken). */
public class CheckResponse extends NetResult {
    private java.util.Map<String,Object> info;

    public java.util.Map<String,Object> getInfo() {
        return info;
    }

    public void setInfo(java.util.Map<String,Object> info) {
        this.info = info;
    }
}
