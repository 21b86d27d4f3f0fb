/*
 * Extends NetResult with an info field of type WxShareInfo, null until setInfo is called.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class WxShareResponse extends NetResult {
    private WxShareInfo info;

    public WxShareInfo getInfo() {
        return info;
    }

    public void setInfo(WxShareInfo info) {
        this.info = info;
    }
}
