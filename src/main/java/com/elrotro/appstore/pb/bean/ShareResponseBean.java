/*
 * Extends BaseResponseBean with a single string payload. The string is parcelled after the
 * base-class data and read back in the same order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareResponseBean extends BaseResponseBean {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeString accepts null, and readString in the constructor then returns null, so an
        // unset info survives the round trip.
        dest.writeString(this.info);
    }

    public ShareResponseBean() {
    }

    protected ShareResponseBean(Parcel in) {
        super(in);
        // Has to follow super(in) so it reads the slot written after the base data.
        this.info = in.readString();
    }

    public static final Parcelable.Creator<ShareResponseBean> CREATOR = new Parcelable.Creator<ShareResponseBean>() {
        @Override
        public ShareResponseBean createFromParcel(Parcel source) {
            return new ShareResponseBean(source);
        }

        @Override
        public ShareResponseBean[] newArray(int size) {
            return new ShareResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
