/*
 * Carries the data returned after registration or login: user info, the profile completion flag,
 * phone, token and uid. writeToParcel writes these five values in a fixed order and the protected
 * constructor reads them back in that same order, so a new field must be added at the same
 * position on both sides.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册登录返回的数据
 */
public class LoginResponseInfoBean implements Parcelable {
    /**
     * 用户信息
     */
    public UserInfoBean userInfo;

    /**
     * 是否需要完善资料
     */
    public int needComplementInfo;

    /**
     * 电话号码
     */
    public String phone;

    public String token;

    public String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public LoginResponseInfoBean() {
    }

    public int getNeedComplementInfo() {
        return needComplementInfo;
    }

    public void setNeedComplementInfo(int needComplementInfo) {
        this.needComplementInfo = needComplementInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userInfo goes first as a nested Parcelable; writeParcelable records its class so the
        // reader can rebuild it, or writes a null marker if it is null.
        dest.writeParcelable(this.userInfo, flags);
        // The flag is kept as a plain int, so any value the server sent, not only 0 or 1, survives
        // the round trip.
        dest.writeInt(this.needComplementInfo);
        dest.writeString(this.phone);
        dest.writeString(this.token);
        dest.writeString(this.uid);
    }

    protected LoginResponseInfoBean(Parcel in) {
        // Reading out of the write order would hand string data to readInt and shift every field
        // after it.
        this.userInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
        this.needComplementInfo = in.readInt();
        this.phone = in.readString();
        this.token = in.readString();
        this.uid = in.readString();
    }

    public static final Parcelable.Creator<LoginResponseInfoBean> CREATOR = new Parcelable.Creator() {
        public LoginResponseInfoBean createLoginResponseInfo(Parcel in) {
            return new LoginResponseInfoBean(in);
        }

        public LoginResponseInfoBean[] newLoginResponseInfoArray(int size) {
            return new LoginResponseInfoBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createLoginResponseInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newLoginResponseInfoArray(size);
        }
    };
}
