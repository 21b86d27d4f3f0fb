/*
 * Response type that adds a typed ClassListResponseInfo payload to the common NetResult fields.
 */
package com.elrotro.mgarden.utils.netutils;

public class ClassListResponse extends NetResult {
    private ClassListResponseInfo info;

    public ClassListResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ClassListResponseInfo info) {
        this.info = info;
    }
}
