// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the Huawei account API; nobody can sign in here.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Every call ignores its arguments and returns a SERVICE_MISSING result, unlike HMS, which signs
 * users in and out.
 */
public class HuaweiId {
    public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<>("HuaweiID.API");
    public static final Object HUAEWEIID_BASE_SCOPE = "https://www.huawei.com/auth/account/base.profile";

    public static final HuaweiIdApiImpl HuaweiIdApi = new HuaweiIdApiImpl();

    public static class HuaweiIdApiImpl {
        public PendingResult<SignInResult> signIn(HuaweiApiClient client) {
            return new PendingResult<>(new SignInResult());
        }

        public PendingResult<SignInResult> signIn(android.app.Activity activity, HuaweiApiClient client) {
            return signIn(client);
        }

        public PendingResult<SignOutResult> signOut(HuaweiApiClient client) {
            return new PendingResult<>(new SignOutResult());
        }

        public SignInResult getSignInResultFromIntent(Intent data) {
            return new SignInResult();
        }
    }
}
