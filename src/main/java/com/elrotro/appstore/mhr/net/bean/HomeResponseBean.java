/*
 * Holds the home reply, made of the shared base response fields plus one HomeInfoBean, and moves
 * it through a Parcel. The writer and the Parcel constructor must keep one order, base fields
 * first and info second, because a Parcel gives values back only in the order they were written.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeResponseBean extends BaseResponseBean {
    public HomeInfoBean info;

    public HomeInfoBean getInfo() {
        return info;
    }

    public void setInfo(HomeInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public HomeResponseBean() {
    }

    protected HomeResponseBean(Parcel in) {
        super(in);
        // The class loader lets readParcelable find HomeInfoBean when it rebuilds the nested
        // object, and a null info written above comes back as null.
        this.info = in.readParcelable(HomeInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HomeResponseBean> CREATOR = new Parcelable.Creator() {
        public HomeResponseBean createHomeResponse(Parcel in) {
            return new HomeResponseBean(in);
        }

        public HomeResponseBean[] newHomeResponseArray(int size) {
            return new HomeResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createHomeResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newHomeResponseArray(size);
        }
    };
}
