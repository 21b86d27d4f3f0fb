/*
 * Holds a login-token response (a result code, a message and a nested token with its expiry
 * string) and makes it Parcelable so it can be flattened into an Android Parcel and rebuilt from
 * one. Each class writes its fields in a fixed order in writeToParcel, and its protected Parcel
 * constructor, reached through the static CREATOR, reads them back in that same order. The outer
 * bean nests DataBean through writeParcelable and readParcelable.
 */
package com.elrotro.appstore.pstory.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTokenBean implements Parcelable {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Token payload; expireAt is kept as the raw string, not parsed into a time.
     */
    public static class DataBean implements Parcelable {

        private String token;
        private String expireAt;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getExpireAt() {
            return expireAt;
        }

        public void setExpireAt(String expireAt) {
            this.expireAt = expireAt;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here must match the constructor below; swapping either side would silently
            // swap token and expireAt.
            dest.writeString(this.token);
            dest.writeString(this.expireAt);
        }

        protected DataBean(Parcel in) {
            this.token = in.readString();
            this.expireAt = in.readString();
        }

        /**
         * Android requires this public static CREATOR field to rebuild DataBean, including when
         * the outer bean calls readParcelable.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as int, string, parcelable; the Parcel constructor reads them back in
        // exactly this sequence.
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // writeParcelable also records the class name and accepts a null data, which
        // readParcelable then returns as null.
        dest.writeParcelable(this.data, flags);
    }

    protected UserTokenBean(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        // DataBean's class loader lets the recorded class name be resolved to its CREATOR.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static final Creator<UserTokenBean> CREATOR = new Creator<UserTokenBean>() {
        @Override
        public UserTokenBean createFromParcel(Parcel source) {
            return new UserTokenBean(source);
        }

        @Override
        public UserTokenBean[] newArray(int size) {
            return new UserTokenBean[size];
        }
    };
}
