/*
 * Server reply that adds an MCInfoBean info object to NetResult.
 */
package com.elrotro.mgarden.utils.netutils;

public class MCResponse extends NetResult {
    private MCInfoBean info;

    public MCInfoBean getInfo() {
        return info;
    }

    public void setInfo(MCInfoBean info) {
        this.info = info;
    }

}
