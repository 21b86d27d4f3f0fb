/*
 * Event classes passed through the login flow, one per event kind with its parameters as fields.
 * OAuthResultEvent carries an OAuth result as a Parcelable: it writes its fields in a fixed order,
 * and instances are rebuilt through its CREATOR. SSOResultEvent and LoginCancelEvent are plain
 * holders.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

/**
 * 登陆流程中所有类型的事件总线，一个登陆事件一个带包含参数的内部类
 */
public class LoginEvent {

    public static class OAuthResultEvent implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Fields are package-private, so other classes in this package can read and set them
         * directly.
         */
        int resultCode;
        String userId;
        String accessToken;
        String serviceToken;
        String appId;
        String pkgName;
        boolean success;
        AccountType accountType;

        public OAuthResultEvent(int resultCode, String userId, String accessToken, String serviceToken, String appId,
                                String pkgName, boolean success, AccountType accountType) {
            this.resultCode = resultCode;
            this.userId = userId;
            this.accessToken = accessToken;
            this.serviceToken = serviceToken;
            this.appId = appId;
            this.pkgName = pkgName;
            this.success = success;
            this.accountType = accountType;
        }


        public final int getResultCode() {
            return resultCode;
        }

        public final String getUserId() {
            return userId;
        }

        public final String getAppId() {
            return appId;
        }

        public final String getPkgName() {
            return pkgName;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcel holds no special objects such as file
            // descriptors.
            return 0;
        }

        public final AccountType getAccountType() {
            return accountType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // If the proxy reports isSupported, nothing is written to the parcel.
            if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 745, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            // Order matters: one int, five strings, then success and accountType as strings;
            // whatever reads the parcel must consume them in exactly this order.
            dest.writeInt(this.resultCode);
            dest.writeString(this.userId);
            dest.writeString(this.accessToken);
            dest.writeString(this.serviceToken);
            dest.writeString(this.appId);
            dest.writeString(this.pkgName);
            // success is written as the text "true" or "false", and accountType through
            // String.valueOf, which gives "null" when no type was set.
            dest.writeString(String.valueOf(this.success));
            dest.writeString(String.valueOf(this.accountType));
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild instances from a parcel.
         */
        public static final Creator<OAuthResultEvent> CREATOR = new OAuthResultEventCreator();

        private OAuthResultEvent() {
        }

        /**
         * The byte argument only gives this package-visible constructor its own signature, so
         * classes in this package can get an empty instance through the private one.
         */
        OAuthResultEvent(byte marker) {
            this();
        }

    }


    public static class SSOResultEvent {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * ssoType is always 4, since the constructor does not take it.
         */
        private int ssoType = 4;
        private long uid;
        private String token;
        private AccountType accountType;

        public SSOResultEvent(long uid, String token, AccountType accountType) {
            this.uid = uid;
            this.token = token;
            this.accountType = accountType;
        }

    }

    /**
     * Carries no data, so the class itself is the whole message.
     */
    public static class LoginCancelEvent {
        public LoginCancelEvent() {
        }
    }

}
