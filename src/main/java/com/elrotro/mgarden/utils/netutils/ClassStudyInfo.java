/*
 * Holds a user id and a long insert time as a plain bean, read and written through paired
 * accessors with no checks on either value.
 */
package com.elrotro.mgarden.utils.netutils;

/** When a user first studied a class. */
public class ClassStudyInfo {
    private String uid;
    private long insertTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
