// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: options of the Huawei account sign-in.
package com.huawei.hms.support.api.hwid;

public class HuaweiIdSignInOptions {
    public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions();

    public static class Builder {
        public Builder() {
        }

        public Builder(HuaweiIdSignInOptions options) {
        }

        public Builder requestOpenId() {
            return this;
        }

        public Builder requestAccessToken() {
            return this;
        }

        public HuaweiIdSignInOptions build() {
            return new HuaweiIdSignInOptions();
        }
    }
}
