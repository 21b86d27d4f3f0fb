// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth), which no registry serves: the look of its login page, kept as values.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Aliyun class, which has one getter per setting, this stub only keeps each setting in
 * one map, keyed by the setter's name without its set prefix, so a setting is read back as, for
 * example, getValues().get("LogoImgPath").
 */
public class AuthUIConfig {
    private final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public static class Builder {
        /**
         * A setting that was never set is simply absent from this map and reads back as null,
         * where the Aliyun class falls back to its own default look.
         */
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyOne(String a0, String a1) {
            // The two arguments are kept together as a two-element Object[] in the order given,
            // not as separate settings.
            values.put("AppPrivacyOne", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyColor(int a0, int a1) {
            values.put("AppPrivacyColor", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyTwo(String a0, String a1) {
            values.put("AppPrivacyTwo", new Object[]{a0, a1});
            return this;
        }

        public Builder setCheckedImgPath(String a0) {
            values.put("CheckedImgPath", a0);
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            values.put("PrivacyTextSize", a0);
            return this;
        }

        public Builder setUncheckedImgPath(String a0) {
            values.put("UncheckedImgPath", a0);
            return this;
        }

        public Builder setPrivacyState(boolean a0) {
            values.put("PrivacyState", a0);
            return this;
        }

        public Builder setSwitchAccHidden(boolean a0) {
            values.put("SwitchAccHidden", a0);
            return this;
        }

        public Builder setSwitchOffsetY(int a0) {
            values.put("SwitchOffsetY", a0);
            return this;
        }

        public Builder setSwitchAccTextSize(int a0) {
            values.put("SwitchAccTextSize", a0);
            return this;
        }

        public Builder setSwitchAccTextColor(int a0) {
            values.put("SwitchAccTextColor", a0);
            return this;
        }

        public Builder setSloganHidden(boolean a0) {
            values.put("SloganHidden", a0);
            return this;
        }

        public Builder setSloganOffsetY(int a0) {
            values.put("SloganOffsetY", a0);
            return this;
        }

        public Builder setSloganTextColor(int a0) {
            values.put("SloganTextColor", a0);
            return this;
        }

        public Builder setSloganTextSize(int a0) {
            values.put("SloganTextSize", a0);
            return this;
        }

        public Builder setPageBackgroundPath(String a0) {
            values.put("PageBackgroundPath", a0);
            return this;
        }

        public Builder setNavHidden(boolean a0) {
            values.put("NavHidden", a0);
            return this;
        }

        public Builder setStatusBarUIFlag(int a0) {
            values.put("StatusBarUIFlag", a0);
            return this;
        }

        public Builder setStatusBarHidden(boolean a0) {
            values.put("StatusBarHidden", a0);
            return this;
        }

        public Builder setCheckboxHidden(boolean a0) {
            values.put("CheckboxHidden", a0);
            return this;
        }

        public Builder setLogoOffsetY(int a0) {
            values.put("LogoOffsetY", a0);
            return this;
        }

        public Builder setLogoImgPath(String a0) {
            values.put("LogoImgPath", a0);
            return this;
        }

        public Builder setLogoWidth(int a0) {
            values.put("LogoWidth", a0);
            return this;
        }

        public Builder setLogoHeight(int a0) {
            values.put("LogoHeight", a0);
            return this;
        }

        public Builder setNumberSize(int a0) {
            values.put("NumberSize", a0);
            return this;
        }

        public Builder setNumberColor(int a0) {
            values.put("NumberColor", a0);
            return this;
        }

        public Builder setNumFieldOffsetY(int a0) {
            values.put("NumFieldOffsetY", a0);
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            values.put("LogBtnOffsetY", a0);
            return this;
        }

        public Builder setPrivacyOffsetY_B(int a0) {
            values.put("PrivacyOffsetY_B", a0);
            return this;
        }

        public Builder setLogBtnWidth(int a0) {
            values.put("LogBtnWidth", a0);
            return this;
        }

        public Builder setLogBtnHeight(int a0) {
            values.put("LogBtnHeight", a0);
            return this;
        }

        public Builder setLogBtnText(String a0) {
            values.put("LogBtnText", a0);
            return this;
        }

        public Builder setLogBtnTextColor(int a0) {
            values.put("LogBtnTextColor", a0);
            return this;
        }

        public Builder setLogBtnTextSize(int a0) {
            values.put("LogBtnTextSize", a0);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String a0) {
            values.put("LogBtnBackgroundPath", a0);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String a0) {
            values.put("VendorPrivacyPrefix", a0);
            return this;
        }

        public Builder setVendorPrivacySuffix(String a0) {
            values.put("VendorPrivacySuffix", a0);
            return this;
        }

        public Builder setScreenOrientation(int a0) {
            values.put("ScreenOrientation", a0);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}
