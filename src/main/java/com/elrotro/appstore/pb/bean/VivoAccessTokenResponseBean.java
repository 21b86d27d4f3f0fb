/*
 * Carries a server answer whose info field is a token string, on top of the parent
 * BaseResponseBean fields, as a Parcelable: the parent's part is written and read first, then
 * info.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The vivo access token answer (info = token).
 */
public class VivoAccessTokenResponseBean extends BaseResponseBean {
    private String info;

    public VivoAccessTokenResponseBean() {
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.writeToParcel runs first because the Parcel constructor calls super(in) before it
     * reads info, and the two orders must match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.info);
    }

    protected VivoAccessTokenResponseBean(Parcel in) {
        super(in);
        this.info = in.readString();
    }

    public static final Creator<VivoAccessTokenResponseBean> CREATOR = new Creator<VivoAccessTokenResponseBean>() {
        @Override
        public VivoAccessTokenResponseBean createFromParcel(Parcel source) {
            return new VivoAccessTokenResponseBean(source);
        }

        @Override
        public VivoAccessTokenResponseBean[] newArray(int size) {
            return new VivoAccessTokenResponseBean[size];
        }
    };
}
