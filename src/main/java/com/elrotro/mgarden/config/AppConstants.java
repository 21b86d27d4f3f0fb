package com.elrotro.mgarden.config;

/**
 * Constants of the account dialogs: the agreement pages they link to.
 */
public class AppConstants {

    public static final String USER_AGREEMENT_URL = AgreementUrls.userAgreementUrl;
    public static final String PRIVACY_URL = AgreementUrls.privacyPolicyUrl;
    public static final String THIRD_PARTY_URL = AgreementUrls.thirdPartyInfoUrl;
    public static final String CHILD_PROTECTION_URL = AgreementUrls.childPrivacyUrl;

    private AppConstants() {
    }
}
