package com.evmerel.account.base;

/** Common fields of the account SDK's event reports. */
public class ReportParams {
    public String appid;
    public String imei;
    public String appID;
    public String openid;
    public String sdkVersion;
    public int appVersionCode;
    public boolean isSilentAuth;
    public int app_version_code;
    public int requestType;
    public int authType;
}
