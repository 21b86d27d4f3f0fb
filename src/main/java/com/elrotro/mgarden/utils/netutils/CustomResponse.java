/*
 * Response wrapper whose info field holds a single CustomInfo, null until set.
 */
package com.elrotro.mgarden.utils.netutils;

public class CustomResponse extends NetResult {
    private CustomInfo info;

    public CustomInfo getInfo() {
        return info;
    }

    public void setInfo(CustomInfo info) {
        this.info = info;
    }
}
