// Stand-in for the Chuanglan (ShanYan) one-key login SDK, which no registry serves: the look of its login page, kept as values.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Each Builder setter records its arguments in one map under the setter's name less "set", with
 * several arguments kept as an Object array in call order, and build hands that same map to the
 * config, which getValues returns; nothing reads these values, so no login page is styled, unlike
 * the SDK, whose login page takes its look from this config.
 */
public class ShanYanUIConfig {
    private final Map<String, Object> values;

    ShanYanUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setFullScreen(boolean a0) {
            values.put("FullScreen", a0);
            return this;
        }

        public Builder setAuthBGImgPath(Drawable a0) {
            values.put("AuthBGImgPath", a0);
            return this;
        }

        public Builder setLogoImgPath(Drawable a0) {
            values.put("LogoImgPath", a0);
            return this;
        }

        public Builder setStatusBarHidden(boolean a0) {
            values.put("StatusBarHidden", a0);
            return this;
        }

        public Builder setAuthNavHidden(boolean a0) {
            values.put("AuthNavHidden", a0);
            return this;
        }

        public Builder setLogoHidden(boolean a0) {
            values.put("LogoHidden", a0);
            return this;
        }

        public Builder setLogoHeight(int a0) {
            values.put("LogoHeight", a0);
            return this;
        }

        public Builder setLogoWidth(int a0) {
            values.put("LogoWidth", a0);
            return this;
        }

        public Builder setLogoOffsetY(int a0) {
            values.put("LogoOffsetY", a0);
            return this;
        }

        public Builder setNumFieldOffsetY(int a0) {
            values.put("NumFieldOffsetY", a0);
            return this;
        }

        public Builder setNumberBold(boolean a0) {
            values.put("NumberBold", a0);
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

        public Builder setNavColor(int a0) {
            values.put("NavColor", a0);
            return this;
        }

        public Builder setNavText(String a0) {
            values.put("NavText", a0);
            return this;
        }

        public Builder setNavTextColor(int a0) {
            values.put("NavTextColor", a0);
            return this;
        }

        public Builder setNavReturnImgPath(Drawable a0) {
            values.put("NavReturnImgPath", a0);
            return this;
        }

        public Builder setNavReturnImgHidden(boolean a0) {
            values.put("NavReturnImgHidden", a0);
            return this;
        }

        public Builder setDialogDimAmount(float a0) {
            values.put("DialogDimAmount", a0);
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

        public Builder setLogBtnImgPath(Drawable a0) {
            values.put("LogBtnImgPath", a0);
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            values.put("LogBtnOffsetY", a0);
            return this;
        }

        public Builder setLogBtnTextSize(int a0) {
            values.put("LogBtnTextSize", a0);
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

        public Builder setAppPrivacyOne(String a0, String a1) {
            values.put("AppPrivacyOne", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyTwo(String a0, String a1) {
            values.put("AppPrivacyTwo", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyColor(int a0, int a1) {
            values.put("AppPrivacyColor", new Object[]{a0, a1});
            return this;
        }

        public Builder setPrivacyText(String a0, String a1, String a2, String a3, String a4) {
            values.put("PrivacyText", new Object[]{a0, a1, a2, a3, a4});
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int a0) {
            values.put("PrivacyOffsetBottomY", a0);
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            values.put("PrivacyTextSize", a0);
            return this;
        }

        public Builder setCheckBoxMargin(int a0, int a1, int a2, int a3) {
            values.put("CheckBoxMargin", new Object[]{a0, a1, a2, a3});
            return this;
        }

        public Builder setPrivacyState(boolean a0) {
            values.put("PrivacyState", a0);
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

        public Builder setShanYanSloganTextColor(int a0) {
            values.put("ShanYanSloganTextColor", a0);
            return this;
        }

        public Builder setShanYanSloganHidden(boolean a0) {
            values.put("ShanYanSloganHidden", a0);
            return this;
        }

        public Builder setCheckedImgPath(Drawable a0) {
            values.put("CheckedImgPath", a0);
            return this;
        }

        public Builder setUncheckedImgPath(Drawable a0) {
            values.put("UncheckedImgPath", a0);
            return this;
        }

        /**
         * The custom view and its ShanYanCustomInterface are only stored: the view is never added
         * to a page and the interface is never called, whereas the SDK places the view on its
         * login page and calls that interface when the view is clicked.
         */
        public Builder setRelativeCustomView(View a0, boolean a1, int a2, int a3, int a4, int a5, ShanYanCustomInterface a6) {
            values.put("RelativeCustomView", new Object[]{a0, a1, a2, a3, a4, a5, a6});
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(values);
        }
    }
}
