// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth / .auth), which no registry serves.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;
    private final String accessToken;
    private final String macKey;
    private final String macAlgorithm;
    private final int errorCode;
    private final String errorMessage;

    private XiaomiOAuthResults(String code, String accessToken, String macKey, String macAlgorithm, int errorCode, String errorMessage) {
        this.code = code;
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    static XiaomiOAuthResults code(String code) {
        return new XiaomiOAuthResults(code, null, null, null, 0, null);
    }

    static XiaomiOAuthResults token(String accessToken, String macKey, String macAlgorithm) {
        return new XiaomiOAuthResults(null, accessToken, macKey, macAlgorithm, 0, null);
    }

    static XiaomiOAuthResults error(int errorCode, String errorMessage) {
        return new XiaomiOAuthResults(null, null, null, null, errorCode, errorMessage);
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    @Override
    public String toString() {
        return hasError() ? "XiaomiOAuthResults{error=" + errorCode + ", " + errorMessage + "}"
                : "XiaomiOAuthResults{code=" + code + ", token=" + (accessToken != null) + "}";
    }
}
