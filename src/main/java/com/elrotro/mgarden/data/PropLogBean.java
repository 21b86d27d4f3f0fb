/*
 * Mutable holder for one prop-use record, keyed by prop, clzId and uid, with a use count; it has
 * no logic beyond getters and setters.
 */
package com.elrotro.mgarden.data;

/**
 * 单个道具使用记录
 */
public class PropLogBean {

    private String propId;// 道具ID，

    private String clzId;// 班级 ID

    private String uid;

    /**
     * An int, so it defaults to 0 until set and is never null.
     */
    private int propCount;//使用次数

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getClzId() {
        return clzId;
    }

    public void setClzId(String clzId) {
        this.clzId = clzId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPropCount() {
        return propCount;
    }

    public void setPropCount(int propCount) {
        this.propCount = propCount;
    }
}
