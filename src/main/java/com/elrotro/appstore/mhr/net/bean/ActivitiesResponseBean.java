/*
 * Response bean that adds a Parcelable info object to the common response fields, parcelling the
 * base fields first and info after them.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;

public class ActivitiesResponseBean extends BaseResponseBean {

    public ActivitiesInfoBean info;

    public ActivitiesInfoBean getInfo() {
        return info;
    }

    public void setInfo(ActivitiesInfoBean info) {
        this.info = info;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public ActivitiesResponseBean() {
    }

    /**
     * Reads in the order writeToParcel wrote: super(in) consumes the base fields before info is
     * read, and ActivitiesInfoBean's class loader lets readParcelable find that type.
     */
    protected ActivitiesResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(ActivitiesInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivitiesResponseBean> CREATOR = new Creator<ActivitiesResponseBean>() {
        @Override
        public ActivitiesResponseBean createFromParcel(Parcel source) {
            return new ActivitiesResponseBean(source);
        }

        @Override
        public ActivitiesResponseBean[] newArray(int size) {
            return new ActivitiesResponseBean[size];
        }
    };
}
