/*
 * Extends BaseResponseBean with a ReviewInfoBean payload and parcels both: the superclass state
 * goes first, then the nested bean. CREATOR rebuilds the bean from a Parcel in that same order.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

public class ReviewResponseBean extends BaseResponseBean {

    private ReviewInfoBean info;

    public ReviewInfoBean getInfo() {
        return info;
    }

    public void setInfo(ReviewInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state must be written first and read first, because the Parcel constructor
        // calls super(in) before reading info.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public ReviewResponseBean() {
    }

    protected ReviewResponseBean(Parcel in) {
        super(in);
        // The ReviewInfoBean class loader is what lets readParcelable locate that class's CREATOR.
        // A null info is written as null and read back as null.
        this.info = in.readParcelable(ReviewInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReviewResponseBean> CREATOR = new Parcelable.Creator<ReviewResponseBean>() {
        @Override
        public ReviewResponseBean createFromParcel(Parcel source) {
            return new ReviewResponseBean(source);
        }

        @Override
        public ReviewResponseBean[] newArray(int size) {
            return new ReviewResponseBean[size];
        }
    };
}
