/*
 * Response wrapper whose info field holds one ClazzLockInfo, which may be null.
 */
package com.elrotro.mgarden.utils.netutils;

public class ClazzLockInfoResult extends NetResult {
    private ClazzLockInfo info;

    public ClazzLockInfo getInfo() {
        return info;
    }

    public void setInfo(ClazzLockInfo info) {
        this.info = info;
    }
}
