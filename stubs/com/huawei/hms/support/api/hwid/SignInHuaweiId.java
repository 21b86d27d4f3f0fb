// Stand-in for the Huawei account (HMS hwid) sign-in result, which no registry serves: a plain holder
// of the signed-in account's fields. The stand-in HMS never signs anyone in.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {

    private String openId;
    private String displayName;
    private String photoUrl;
    private String accessToken;
    private int gender;
    private int status;
    private String serviceCountryCode;

    public SignInHuaweiId() {
    }

    public SignInHuaweiId(String openId, String displayName, String photoUrl, String accessToken, int gender, int status) {
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.accessToken = accessToken;
        this.gender = gender;
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getGender() {
        return gender;
    }

    public int getStatus() {
        return status;
    }

    public String getServiceCountryCode() {
        return serviceCountryCode;
    }
}
