// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the Huawei account sign-in result; always a failure here.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Result;

public class SignInResult extends Result {
    private SignInHuaweiId signInHuaweiId;
    private Intent data;

    public boolean isSuccess() {
        return getStatus().isSuccess() && signInHuaweiId != null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return signInHuaweiId;
    }

    public Intent getData() {
        return data;
    }
}
