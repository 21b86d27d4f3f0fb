/*
 * Keeps the signed-in user's account and profile fields and moves them through Parcels. Unlike the
 * response beans it implements Parcelable directly, so no base class fields come before its own.
 * It may nest a second UserInfoBean in userInfo, which is parcelled recursively through the same
 * CREATOR. Copying the profile fields up into the outer object is left to the callers.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the login answer carries it ({@code info}); {@code userInfo} holds the
 * profile part (alias, birthday, sex, ...) that the dialogs copy up before storing the user.
 */
public class UserInfoBean implements Parcelable {

    private String uid;
    private String token;
    private String phone;
    /**
     * Kept as the int the server sends; nothing in this class interprets the value.
     */
    private int needComplementInfo;
    private long createTime;
    private String alias;
    private long birthday;
    private int sex;
    private int status;
    private String openId;
    private String headThumb;
    /**
     * Booleans are sent as one byte each, 1 for true and 0 for false, for login and hasPassword
     * alike.
     */
    private boolean login;
    private boolean hasPassword;
    /**
     * The nested object must not lead back to its holder, because writeToParcel follows userInfo
     * recursively.
     */
    private UserInfoBean userInfo;

    public UserInfoBean() {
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

    public int getNeedComplementInfo() {
        return needComplementInfo;
    }

    public void setNeedComplementInfo(int needComplementInfo) {
        this.needComplementInfo = needComplementInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getHeadThumb() {
        return headThumb;
    }

    public void setHeadThumb(String headThumb) {
        this.headThumb = headThumb;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Mirrors writeToParcel field by field: strings, ints and longs in declaration order, then the
     * two flags as bytes, where any nonzero byte reads as true, and the nested user last.
     */
    protected UserInfoBean(Parcel in) {
        uid = in.readString();
        token = in.readString();
        phone = in.readString();
        needComplementInfo = in.readInt();
        createTime = in.readLong();
        alias = in.readString();
        birthday = in.readLong();
        sex = in.readInt();
        status = in.readInt();
        openId = in.readString();
        headThumb = in.readString();
        login = in.readByte() != 0;
        hasPassword = in.readByte() != 0;
        // readParcelable returns null when a null userInfo was written, so a user without a
        // profile part comes back with userInfo null.
        userInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(phone);
        dest.writeInt(needComplementInfo);
        dest.writeLong(createTime);
        dest.writeString(alias);
        dest.writeLong(birthday);
        dest.writeInt(sex);
        dest.writeInt(status);
        dest.writeString(openId);
        dest.writeString(headThumb);
        dest.writeByte(login ? (byte) 1 : (byte) 0);
        dest.writeByte(hasPassword ? (byte) 1 : (byte) 0);
        // writeParcelable records the nested bean's class name and then calls its writeToParcel
        // with the same flags.
        dest.writeParcelable(userInfo, flags);
    }

    /**
     * No file descriptors are carried, so the answer is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
