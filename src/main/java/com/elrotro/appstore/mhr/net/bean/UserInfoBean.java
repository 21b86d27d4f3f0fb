/*
 * Holds one user's profile and session values (uid, token, phone, alias, head thumbnail, a long
 * birthday and an int sex) and lets Android pass them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same fields in the same order with the
 * same types, because a parcel carries no field names. CREATOR is the static hook the platform
 * uses to rebuild single instances and arrays.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoBean implements Parcelable {
    public String uid;
    public String token;
    public String phone;
    public String alias;
    public String headThumb;
    public long birthday;
    public int sex;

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHeadThumb() {
        return headThumb;
    }

    public void setHeadThumb(String headThumb) {
        this.headThumb = headThumb;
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

    public UserInfoBean() {
    }

    /**
     * Reads five strings, then the long, then the int, in exactly the order writeToParcel writes
     * them. Any new field must be added at the same position in both methods.
     */
    protected UserInfoBean(Parcel in) {
        this.uid = in.readString();
        this.token = in.readString();
        this.phone = in.readString();
        this.alias = in.readString();
        this.headThumb = in.readString();
        this.birthday = in.readLong();
        this.sex = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.token);
        dest.writeString(this.phone);
        dest.writeString(this.alias);
        dest.writeString(this.headThumb);
        dest.writeLong(this.birthday);
        dest.writeInt(this.sex);
    }

    /**
     * The platform finds this through the exact static field name CREATOR. createFromParcel
     * delegates to the protected Parcel constructor.
     */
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
