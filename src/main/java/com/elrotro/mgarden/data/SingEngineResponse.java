package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer carrying the token of the speech scoring engine. */
public class SingEngineResponse extends NetResult {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
