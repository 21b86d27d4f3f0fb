/*
 * Holds the account data that an account answer returns (uid, token, phone, pet name, avatar
 * address and the needComplementInfo number) and makes it Parcelable. writeToParcel and the Parcel
 * constructor use the same field order, and CREATOR rebuilds the bean on the receiving side.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The user an account answer (login, sign-up) names.
 */
public class UserBean implements Parcelable {
    private String uid;
    private String token;
    private String phone;
    private String petName;
    private String imgUrl;
    /**
     * needComplementInfo is an int, not a boolean, and is kept as written with no check on its
     * value.
     */
    private int needComplementInfo;

    public UserBean() {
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

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getNeedComplementInfo() {
        return needComplementInfo;
    }

    public void setNeedComplementInfo(int needComplementInfo) {
        this.needComplementInfo = needComplementInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five strings then one int; because uid, token, phone, petName and imgUrl are all strings,
     * changing their order on only one side would swap values such as uid and token without any
     * error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.token);
        dest.writeString(this.phone);
        dest.writeString(this.petName);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.needComplementInfo);
    }

    protected UserBean(Parcel in) {
        this.uid = in.readString();
        this.token = in.readString();
        this.phone = in.readString();
        this.petName = in.readString();
        this.imgUrl = in.readString();
        this.needComplementInfo = in.readInt();
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
