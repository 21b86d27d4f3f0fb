// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
package com.xiaomi.hy.dj.model;

public class ServiceToken {
    private String uid;
    private String session;
    private String openId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
