// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth), which no registry serves: receives the login token answer (JSON of a TokenRet).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
