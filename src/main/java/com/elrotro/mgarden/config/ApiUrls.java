package com.elrotro.mgarden.config;

/**
 * Addresses of the account and user endpoints the login dialogs and jobs post to. The base address can
 * be set with the system property {@code mgarden.apiBaseUrl}. {@code api.ApiUrls} is the same class.
 */
public class ApiUrls {

    public static final String baseUrl = System.getProperty("mgarden.apiBaseUrl", "https://www.courses.example:443").replaceAll("/+$", "");

    public static final String loginUrl = baseUrl + "/user/login";
    public static final String registerUrl = baseUrl + "/user/register";
    public static final String thirdPathLoginUrl = baseUrl + "/user/thirdPathLogin";
    public static final String verificationCodeUrl = baseUrl + "/user/verificationCode";
    public static final String sendVoiceCodeUrl = baseUrl + "/user/sendVoiceCode";
    public static final String updateUserInfoUrl = baseUrl + "/user/updateUserInfo";
    public static final String updateShareInfoUrl = baseUrl + "/user/updateShareInfo";

    protected ApiUrls() {
    }
}
