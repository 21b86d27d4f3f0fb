/*
 * Holds the data of a login reply (a token, a phone, several flags and numbers, a user info object
 * and three lists of string maps) and lets it travel between Android components as a Parcelable.
 * writeToParcel lets the parent write its fields first and then writes this class's fields in a
 * fixed order. The protected Parcel constructor reads them back in exactly that order, and CREATOR
 * calls that constructor when the platform unmarshals. Any new field must be written and read at
 * the same position in both methods.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginResponseBean extends BResponceBean {

    private String token;
    private String phone;
    private int needComplementInfo;
    private boolean isLogin;
    private boolean hasPassword;
    private int is_init_account;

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

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getIs_init_account() {
        return is_init_account;
    }

    public void setIs_init_account(int is_init_account) {
        this.is_init_account = is_init_account;
    }

    private UserInfoBean info;
    private ArrayList<HashMap<String, String>> level;
    private ArrayList<HashMap<String, String>> ch;
    private ArrayList<HashMap<String, String>> cls;

    public UserInfoBean getInfo() {
        return info;
    }

    public void setInfo(UserInfoBean info) {
        this.info = info;
    }

    public ArrayList<HashMap<String, String>> getLevel() {
        return level;
    }

    public void setLevel(ArrayList<HashMap<String, String>> level) {
        this.level = level;
    }

    public ArrayList<HashMap<String, String>> getCh() {
        return ch;
    }

    public void setCh(ArrayList<HashMap<String, String>> ch) {
        this.ch = ch;
    }

    public ArrayList<HashMap<String, String>> getCls() {
        return cls;
    }

    public void setCls(ArrayList<HashMap<String, String>> cls) {
        this.cls = cls;
    }

    public LoginResponseBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must come first because the Parcel constructor calls super(in) before
        // anything else; writing it later would shift every following read.
        super.writeToParcel(dest, flags);
        // The parcelable is written with its class name, which is why the reader passes
        // UserInfoBean's class loader to rebuild it.
        dest.writeParcelable(this.info, flags);
        dest.writeList(this.level);
        dest.writeList(this.ch);
        dest.writeList(this.cls);
        // Booleans go out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isLogin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_init_account);
        dest.writeString(this.token);
        dest.writeString(this.phone);
        dest.writeInt(this.needComplementInfo);
    }

    protected LoginResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(UserInfoBean.class.getClassLoader());
        // The list is always created before reading, so a list that was null when written comes
        // back empty rather than null, and its maps come back as HashMaps.
        this.level = new ArrayList<HashMap<String, String>>();
        in.readList(this.level, Map.class.getClassLoader());
        this.ch = new ArrayList<HashMap<String, String>>();
        in.readList(this.ch, Map.class.getClassLoader());
        this.cls = new ArrayList<HashMap<String, String>>();
        in.readList(this.cls, Map.class.getClassLoader());
        this.isLogin = in.readByte() != 0;
        this.hasPassword = in.readByte() != 0;
        this.is_init_account = in.readInt();
        this.token = in.readString();
        this.phone = in.readString();
        // Must stay the last read, matching the last write of needComplementInfo.
        this.needComplementInfo = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static field; the platform calls createFromParcel to rebuild a bean
     * and newArray to build typed arrays.
     */
    public static final Parcelable.Creator<LoginResponseBean> CREATOR = new Parcelable.Creator<LoginResponseBean>() {
        @Override
        public LoginResponseBean createFromParcel(Parcel source) {
            return new LoginResponseBean(source);
        }

        @Override
        public LoginResponseBean[] newArray(int size) {
            return new LoginResponseBean[size];
        }
    };
}
