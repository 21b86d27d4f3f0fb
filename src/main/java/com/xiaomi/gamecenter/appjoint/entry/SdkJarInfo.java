package com.xiaomi.gamecenter.appjoint.entry;

/** Version facts of the SDK jar. */
public class SdkJarInfo {
    private String sdkVersion;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
