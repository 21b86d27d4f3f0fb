/*
 * Wraps a SplashAdBean in BaseResponseBean data and parcels both. The base data is written first
 * and the nested ad second, and the Parcel constructor reads them back in that order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;

public class SplashAdResponseBean extends BaseResponseBean {


    private SplashAdBean info;

    public SplashAdBean getInfo() {
        return info;
    }

    public void setInfo(SplashAdBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the nested bean's class name and contents, or a null marker when info is unset.
        dest.writeParcelable(this.info, flags);
    }

    public SplashAdResponseBean() {
    }

    protected SplashAdResponseBean(Parcel in) {
        super(in);
        // The class loader lets Parcel resolve SplashAdBean from the recorded class name. This
        // read must come after super(in).
        this.info = in.readParcelable(SplashAdBean.class.getClassLoader());
    }

    /**
     * Creator appears here without the Parcelable prefix. Parcelable is not imported, so the name
     * resolves as a member type inherited through BaseResponseBean's Parcelable supertype.
     */
    public static final Creator<SplashAdResponseBean> CREATOR = new Creator<SplashAdResponseBean>() {
        @Override
        public SplashAdResponseBean createFromParcel(Parcel source) {
            return new SplashAdResponseBean(source);
        }

        @Override
        public SplashAdResponseBean[] newArray(int size) {
            return new SplashAdResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
