/*
 * Holds the server's update-check answer: whether an update is needed, a force flag, the new
 * version number, its notes and the download url. It is Parcelable, with writeToParcel and the
 * Parcel constructor handling the fields in the same order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckAppUpdateInfoBean implements Parcelable {
    public boolean needUpdate;
    public int forceUpdate;
    public int appVersion;
    public String content;
    public String fullUrl;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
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

    public CheckAppUpdateInfoBean() {
    }

    protected CheckAppUpdateInfoBean(Parcel in) {
        // needUpdate travels as a single byte. writeToParcel writes 1 for true and 0 for false,
        // and any non-zero byte reads back as true.
        this.needUpdate = in.readByte() != 0;
        this.forceUpdate = in.readInt();
        this.appVersion = in.readInt();
        this.content = in.readString();
        this.fullUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.needUpdate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.forceUpdate);
        dest.writeInt(this.appVersion);
        dest.writeString(this.content);
        dest.writeString(this.fullUrl);
    }

    /**
     * Used by Parcel to rebuild update answers; newArray lets typed arrays of this bean be
     * unparcelled.
     */
    public static final Creator<CheckAppUpdateInfoBean> CREATOR = new Creator<CheckAppUpdateInfoBean>() {
        @Override
        public CheckAppUpdateInfoBean createFromParcel(Parcel source) {
            return new CheckAppUpdateInfoBean(source);
        }

        @Override
        public CheckAppUpdateInfoBean[] newArray(int size) {
            return new CheckAppUpdateInfoBean[size];
        }
    };
}
