/*
 * Adds a nested PopupWindowBean to the BaseResponseBean data and parcels the two together. Base
 * data is written and read first, then the nested bean, and both sides have to keep that order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupWindowResponseBean extends BaseResponseBean {

    private PopupWindowBean info;

    public PopupWindowBean getInfo() {
        return info;
    }

    public void setInfo(PopupWindowBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null info is written as a null marker, and readParcelable in the constructor turns it
        // back into null.
        dest.writeParcelable(this.info, flags);
    }

    public PopupWindowResponseBean() {
    }

    protected PopupWindowResponseBean(Parcel in) {
        super(in);
        // The class loader is passed so Parcel can resolve the PopupWindowBean class recorded in
        // the stream. Reading it before super(in) would misread the base data.
        this.info = in.readParcelable(PopupWindowBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PopupWindowResponseBean> CREATOR = new Parcelable
            .Creator<PopupWindowResponseBean>() {
        @Override
        public PopupWindowResponseBean createFromParcel(Parcel source) {
            return new PopupWindowResponseBean(source);
        }

        @Override
        public PopupWindowResponseBean[] newArray(int size) {
            return new PopupWindowResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
