/*
 * Describes the newest app version the server reports and makes it Parcelable: version code and
 * name, change text, download address, the forceUpdate number and a needUpdate flag. The fields
 * are written and read in one order, and needUpdate is sent as a byte.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest app version the server knows (forceUpdate 1 = the update is required).
 */
public class VersionInfoBean implements Parcelable {
    private int versionCode;
    private String versionName;
    private String content;
    private String fullUrl;
    /**
     * forceUpdate is an int and needUpdate a boolean; they are separate fields, and nothing here
     * derives one from the other or from versionCode.
     */
    private int forceUpdate;
    private boolean needUpdate;

    public VersionInfoBean() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes versionCode, the three strings, forceUpdate, then needUpdate as 1 or 0; the
     * constructor turns any non-zero byte back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.content);
        dest.writeString(this.fullUrl);
        dest.writeInt(this.forceUpdate);
        dest.writeByte(this.needUpdate ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel; a parcel written in a different field order gives
     * wrong values rather than an error.
     */
    protected VersionInfoBean(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.content = in.readString();
        this.fullUrl = in.readString();
        this.forceUpdate = in.readInt();
        this.needUpdate = in.readByte() != 0;
    }

    public static final Creator<VersionInfoBean> CREATOR = new Creator<VersionInfoBean>() {
        @Override
        public VersionInfoBean createFromParcel(Parcel source) {
            return new VersionInfoBean(source);
        }

        @Override
        public VersionInfoBean[] newArray(int size) {
            return new VersionInfoBean[size];
        }
    };
}
