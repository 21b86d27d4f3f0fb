package com.xiaomi.gamecenter.appjoint.entry;

import java.io.Serializable;

/** The host app's identity with the Xiaomi game center (appId, appKey) and its screen orientation. */
public class MiAppInfo implements Serializable {
    private String appId;
    private String appKey;
    private ScreenOrientation orientation = ScreenOrientation.vertical;
    private MiAccountInfo account;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    /** The account signed in last (null before a login). */
    public MiAccountInfo getAccount() {
        return account;
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }
}
