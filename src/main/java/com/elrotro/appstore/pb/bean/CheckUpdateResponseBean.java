/*
 * Adds a VersionInfoBean payload to the base response fields and parcels it after them.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckUpdateResponseBean extends BaseResponseBean {

    private VersionInfoBean info;

    public VersionInfoBean getInfo() {
        return info;
    }

    public void setInfo(VersionInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first because the Parcel constructor calls super(in) before
        // reading info.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public CheckUpdateResponseBean() {
    }

    protected CheckUpdateResponseBean(Parcel in) {
        super(in);
        // Passing VersionInfoBean's class loader lets readParcelable resolve the class name that
        // writeParcelable stored; a null info is written and read back as null.
        this.info = in.readParcelable(VersionInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so that reading by class name builds this subclass; otherwise the inherited
     * base CREATOR would be found and info dropped.
     */
    public static final Parcelable.Creator<CheckUpdateResponseBean> CREATOR = new Parcelable.Creator<CheckUpdateResponseBean>() {
        @Override
        public CheckUpdateResponseBean createFromParcel(Parcel source) {
            return new CheckUpdateResponseBean(source);
        }

        @Override
        public CheckUpdateResponseBean[] newArray(int size) {
            return new CheckUpdateResponseBean[size];
        }
    };
}
