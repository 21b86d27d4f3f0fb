/*
 * Adds a LoginInfo to the common response fields, holding uid, token, phone and needBindPhone.
 * Both levels are Parcelable. The response writes its superclass part and then LoginInfo through
 * writeParcelable. LoginInfo writes three strings and one int in a fixed order that its Parcel
 * constructor repeats.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The answer to a third-party sign-in or a phone binding.
 */
public class OtherLoginResponseBean extends BaseResponseBean {
    private LoginInfo info;

    public OtherLoginResponseBean() {
    }

    public LoginInfo getInfo() {
        return info;
    }

    public void setInfo(LoginInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseResponseBean part goes first, so super(in) in the constructor reads it before
        // info.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    protected OtherLoginResponseBean(Parcel in) {
        super(in);
        // An info that was null at write time comes back as null here.
        this.info = in.readParcelable(LoginInfo.class.getClassLoader());
    }

    public static final Creator<OtherLoginResponseBean> CREATOR = new Creator<OtherLoginResponseBean>() {
        @Override
        public OtherLoginResponseBean createFromParcel(Parcel source) {
            return new OtherLoginResponseBean(source);
        }

        @Override
        public OtherLoginResponseBean[] newArray(int size) {
            return new OtherLoginResponseBean[size];
        }
    };

    public static class LoginInfo implements Parcelable {
        /**
         * uid and token are plain strings that parceling writes into the stream as they are, so
         * any Parcel built from this bean contains the token too.
         */
        private String uid;
        private String token;
        private String phone;
        /**
         * An int rather than a boolean, parceled with writeInt and readInt as the fourth and last
         * value.
         */
        private int needBindPhone;

        public LoginInfo() {
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getNeedBindPhone() {
            return needBindPhone;
        }

        public void setNeedBindPhone(int needBindPhone) {
            this.needBindPhone = needBindPhone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order uid, token, phone, needBindPhone must match the LoginInfo Parcel
            // constructor exactly.
            dest.writeString(this.uid);
            dest.writeString(this.token);
            dest.writeString(this.phone);
            dest.writeInt(this.needBindPhone);
        }

        protected LoginInfo(Parcel in) {
            this.uid = in.readString();
            this.token = in.readString();
            this.phone = in.readString();
            this.needBindPhone = in.readInt();
        }

        /**
         * readParcelable in the outer constructor finds this through LoginInfo's class loader.
         */
        public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
            @Override
            public LoginInfo createFromParcel(Parcel source) {
                return new LoginInfo(source);
            }

            @Override
            public LoginInfo[] newArray(int size) {
                return new LoginInfo[size];
            }
        };
    }
}
