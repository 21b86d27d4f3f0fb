package com.elrotro.mgarden.config;

/**
 * Addresses of the agreement pages the login dialogs link to (user agreement, privacy policy,
 * third-party data list, children's privacy guide). The base address can be set with the system
 * property {@code mgarden.agreementBaseUrl}.
 */
public class AgreementUrls {

    public static final String baseUrl = System.getProperty("mgarden.agreementBaseUrl", "https://www.courses.example");

    public static final String userAgreementUrl = baseUrl + "/myhtml/change_app/CourseCenter/html/userAgreement.html";
    public static final String privacyPolicyUrl = baseUrl + "/myhtml/change_app/CourseCenter/html/userPrivacy.html";
    public static final String thirdPartyInfoUrl = baseUrl + "/myhtml/change_app/CourseCenter/html/userThirdParty.html";
    public static final String childPrivacyUrl = baseUrl + "/myhtml/change_app/CourseCenter/html/userChildProtection.html";

    private AgreementUrls() {
    }
}
