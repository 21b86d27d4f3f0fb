/*
 * Holder for one lock-info string, read and written through plain accessors.
 */
package com.elrotro.mgarden.utils.netutils;

public class ClazzLockInfo {
    private String classLockInfo;

    public String getClassLockInfo() {
        return classLockInfo;
    }

    public void setClassLockInfo(String classLockInfo) {
        this.classLockInfo = classLockInfo;
    }
}
