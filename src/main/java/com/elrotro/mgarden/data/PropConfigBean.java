/*
 * Plain data holder for one prop's configuration within a class: string ids for the user, the
 * class and the prop, a resource type, a limit and a current count, a status, and two more ints
 * named indexes and position. Nothing links limitCount and propCount, so a count above the limit
 * is stored as is.
 */
package com.elrotro.mgarden.data;

/** Configuration of a prop of a class. */
public class PropConfigBean {
    private String uid;
    /**
     * clzId and classId are two separate strings; this class neither copies one into the other nor
     * requires them to match.
     */
    private String clzId;
    private String classId;
    private String propId;
    private int resType;
    private int limitCount;
    private int propCount;
    private int status;
    /**
     * indexes and position are independent ints, both 0 when unset.
     */
    private int indexes;
    private int position;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getClzId() {
        return clzId;
    }

    public void setClzId(String clzId) {
        this.clzId = clzId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getPropCount() {
        return propCount;
    }

    public void setPropCount(int propCount) {
        this.propCount = propCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndexes() {
        return indexes;
    }

    public void setIndexes(int indexes) {
        this.indexes = indexes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
