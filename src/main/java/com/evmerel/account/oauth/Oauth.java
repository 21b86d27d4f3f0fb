/*
 * Builds an authorization request from the values collected by Builder and opens AuthorizeActivity
 * on the authorization address. It also fetches the user of an access token through a
 * UserInfoLoader, which is created on first use. request writes the app id and silent flag into
 * the shared report params and reports the request. It then hands the callback to
 * AuthorizeActivity through a static setter, calls onStartLoading and only then starts the
 * activity. The answer reaches the callback through that activity, not through this class.
 */
package com.evmerel.account.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.userinfo.UserInfoLoader;

/**
 * Entry of the vivo account OAuth: {@link #requestCode} opens {@link AuthorizeActivity} on the authorization
 * page and answers the code through the callback; {@link #requestUserInfo} fetches the user of a token.
 */
public class Oauth {
    private final Activity mActivity;
    private final String mAppId;
    private final String mRedirectUrl;
    /**
     * When true, the address gets silent=1 and the auth_from extra is 2 instead of 1.
     */
    private final boolean mSilentAuth;
    private final String mScope;
    /**
     * Null until the first requestUserInfo and reused afterwards, so unRegisterUserInfoCallback
     * does nothing before that first call.
     */
    private UserInfoLoader mUserInfoLoader;

    private Oauth(Builder builder) {
        mActivity = builder.activity;
        mAppId = builder.appId;
        mRedirectUrl = builder.redirectUrl;
        mSilentAuth = builder.silentAuth;
        mScope = builder.scope;
    }

    public String getAppId() {
        return mAppId;
    }

    public void requestCode(OauthCallback callback) {
        request("code", callback);
    }

    public void requestToken(OauthCallback callback) {
        request("token", callback);
    }

    /**
     * A null or empty app id throws IllegalArgumentException before anything is reported or
     * started. Example: app id "a", type "code", no redirect, no scope, not silent gives
     * ?client_id=a&response_type=code&redirect_uri= on the authorization address.
     */
    private void request(String responseType, OauthCallback callback) {
        if (mAppId == null || mAppId.length() == 0) {
            throw new IllegalArgumentException("appId is empty");
        }
        // The params are filled before reportRequestAuth so the report carries this request's app
        // id and silent flag.
        AccountReportManager report = AccountReportManager.getInstance(mActivity.getApplicationContext());
        report.getReportParams().appID = mAppId;
        report.getReportParams().isSilentAuth = mSilentAuth;
        report.reportRequestAuth();
        // Registered before startActivity so the activity can reach it when it answers; a null
        // callback is passed on as well.
        AuthorizeActivity.setOauthCallback(callback);
        if (callback != null) {
            callback.onStartLoading();
        }
        // A null redirect is sent as an empty redirect_uri parameter, while the redirect_uri extra
        // below keeps the null.
        Uri.Builder url = Uri.parse(Constant.authorizeUrl()).buildUpon()
                .appendQueryParameter("client_id", mAppId)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", mRedirectUrl == null ? "" : mRedirectUrl);
        if (mScope != null) {
            url.appendQueryParameter("scope", mScope);
        }
        if (mSilentAuth) {
            url.appendQueryParameter("silent", "1");
        }
        Intent intent = new Intent(mActivity, AuthorizeActivity.class);
        intent.putExtra("url", url.build().toString());
        intent.putExtra("redirect_uri", mRedirectUrl);
        intent.putExtra("auth_from", mSilentAuth ? 2 : 1);
        mActivity.startActivity(intent);
    }

    /**
     * Sends this builder's app id with the token; the answer arrives through callback from the
     * loader.
     */
    public void requestUserInfo(String accessToken, UserInfoCallback callback) {
        if (mUserInfoLoader == null) {
            mUserInfoLoader = new UserInfoLoader(mActivity.getApplicationContext());
        }
        mUserInfoLoader.getUserInfo(mAppId, accessToken, callback);
    }

    /**
     * Goes through AuthorizeActivity's static clearCallback, so it drops whatever callback request
     * handed to that activity.
     */
    public void unRegisterOauthCallback() {
        AuthorizeActivity.clearCallback();
    }

    public void unRegisterUserInfoCallback() {
        if (mUserInfoLoader != null) {
            mUserInfoLoader.clearCallback();
        }
    }

    /**
     * Only the activity is fixed at construction; build checks nothing, and the app id is first
     * checked in request.
     */
    public static class Builder {
        private final Activity activity;
        private String appId;
        private String redirectUrl;
        private boolean silentAuth;
        private String scope;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAppID(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder setSilentAuth(boolean silentAuth) {
            this.silentAuth = silentAuth;
            return this;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Oauth build() {
            return new Oauth(this);
        }
    }
}
