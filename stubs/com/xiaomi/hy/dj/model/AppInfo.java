// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
package com.xiaomi.hy.dj.model;

public class AppInfo {
    private String appid;
    private String appkey;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
