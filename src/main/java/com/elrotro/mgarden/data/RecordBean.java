/*
 * Record with a clzId, creation time, int id and ChineseBean list; getSession packs id, clzId and
 * createTime joined by '#', and setSession unpacks that form back into the three fields.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class RecordBean implements Comparable<RecordBean>{
    private String clzId;
    private long createTime;
    private int id;
    private List<ChineseBean> chineseBeans;
    private String session;

    public void setSession(String session) {
        this.session = session;
        // Needs at least three '#'-separated parts, e.g. "7#a1#1500" gives id 7, clzId "a1",
        // createTime 1500; fewer parts throw ArrayIndexOutOfBoundsException, and a non-numeric id
        // or time throws NumberFormatException.
        String[] split = session.split("#");
        setId(Integer.parseInt(split[0]));
        setClzId(split[1]);
        setCreateTime(Long.parseLong(split[2]));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClzId() {
        return clzId;
    }

    public void setClzId(String clzId) {
        this.clzId = clzId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<ChineseBean> getChineseBeans() {
        return chineseBeans;
    }

    public void setChineseBeans(List<ChineseBean> chineseBeans) {
        this.chineseBeans = chineseBeans;
    }

    //时间逆序
    @Override
    public int compareTo(RecordBean o) {
        // Arguments are swapped so newer records sort first, e.g. times 200 and 100 sort as 200,
        // 100.
        return Long.compare(o.createTime, createTime);
    }

    @Override
    public int hashCode() {
        return getSession().hashCode();
    }

    public String getSession() {
        return id+"#"+clzId+"#"+createTime;
    }
}
