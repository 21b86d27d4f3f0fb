package com.evmerel.account.oauth;

/** Progress and answer of {@link Oauth#requestCode}. */
public interface OauthCallback {
    void onStartLoading();

    void onResult(OauthResult result);

    void onEndLoading();
}
