/*
 * Wraps a SpecialTopInfoBean page in BaseResponseBean data and parcels both. The base data comes
 * first and the nested page second, and the Parcel constructor reads them in that order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialTopMoreResponseBean extends BaseResponseBean {


    /**
     * Has package access, so classes in this package can read or replace it without the accessors.
     */
    SpecialTopInfoBean info;

    public SpecialTopInfoBean getInfo() {
        return info;
    }

    public void setInfo(SpecialTopInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the SpecialTopInfoBean class name before its contents; a null
        // info becomes a null marker.
        dest.writeParcelable(this.info, flags);
    }

    public SpecialTopMoreResponseBean() {
    }

    protected SpecialTopMoreResponseBean(Parcel in) {
        super(in);
        // The class loader lets Parcel find SpecialTopInfoBean and its CREATOR. This read must
        // follow super(in).
        this.info = in.readParcelable(SpecialTopInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SpecialTopMoreResponseBean> CREATOR = new Parcelable.Creator<SpecialTopMoreResponseBean>() {
        @Override
        public SpecialTopMoreResponseBean createFromParcel(Parcel source) {
            return new SpecialTopMoreResponseBean(source);
        }

        @Override
        public SpecialTopMoreResponseBean[] newArray(int size) {
            return new SpecialTopMoreResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
