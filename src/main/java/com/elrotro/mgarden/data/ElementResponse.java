package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer listing the collection elements and their types. */
public class ElementResponse extends NetResult {
    private ElementInfo info;

    public ElementInfo getInfo() {
        return info;
    }

    public void setInfo(ElementInfo info) {
        this.info = info;
    }
}
