/*
 * Wraps the splash ad reply: the base response fields followed by one SplashAdInfoBean, written to
 * and read from a Parcel in that order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开屏广告返回数据的封装
 */
public class SplashAdResponseBean extends BaseResponseBean {
    public SplashAdInfoBean info;

    public SplashAdInfoBean getInfo() {
        return info;
    }

    public void setInfo(SplashAdInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores the nested bean's class name before its fields, and it stores a
        // null info as a marker that the reader turns back into null.
        dest.writeParcelable(this.info, flags);
    }

    public SplashAdResponseBean() {
    }

    protected SplashAdResponseBean(Parcel in) {
        super(in);
        // Passing SplashAdInfoBean's class loader lets the Parcel resolve that class when it
        // rebuilds the nested object.
        this.info = in.readParcelable(SplashAdInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SplashAdResponseBean> CREATOR = new Parcelable.Creator() {
        public SplashAdResponseBean createSplashAdResponse(Parcel in) {
            return new SplashAdResponseBean(in);
        }

        public SplashAdResponseBean[] newSplashAdResponseArray(int size) {
            return new SplashAdResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createSplashAdResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newSplashAdResponseArray(size);
        }
    };
}
