/*
 * Carries the access token that the server returns for a vivo authorisation code through Parcels,
 * after the base response fields.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's answer to a vivo account authorisation code: {@code info} is the access token.
 */
public class VivoAccessTokenResponseBean extends BResponceBean {

    private String info;

    public VivoAccessTokenResponseBean() {
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The base class reads its fields first and the token is read after them, matching
     * writeToParcel; the two methods must change together.
     */
    protected VivoAccessTokenResponseBean(Parcel in) {
        super(in);
        info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(info);
    }

    /**
     * Lets Android rebuild the bean, and arrays of it, from a Parcel.
     */
    public static final Parcelable.Creator<VivoAccessTokenResponseBean> CREATOR = new Parcelable.Creator<VivoAccessTokenResponseBean>() {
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
