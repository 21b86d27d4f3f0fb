/*
 * Holds a client version number and the zipUrl string for a prop resource package, as plain
 * get/set fields.
 */
package com.elrotro.mgarden.data;

public class PropResBean {
    private float clientVersion;

    private String zipUrl;

    public float getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(float clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
