/*
 * Wraps today's reply: the base response fields, one TodayInfoBean and a separate uid string,
 * carried through a Parcel in that order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TodayResponseBean extends BaseResponseBean {
    public TodayInfoBean info;

    /**
     * This uid is distinct from info.uid; setting one does not change the other.
     */
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public TodayInfoBean getInfo() {
        return info;
    }

    public void setInfo(TodayInfoBean info) {
        this.info = info;
    }

    public TodayResponseBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
        // uid is written after the nested bean, so the constructor must read info before uid, or
        // it would take bean data as the string.
        dest.writeString(this.uid);
    }

    protected TodayResponseBean(Parcel in) {
        super(in);
        // The class loader lets the Parcel resolve TodayInfoBean; a null info written above reads
        // back as null.
        this.info = in.readParcelable(TodayInfoBean.class.getClassLoader());
        this.uid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TodayResponseBean> CREATOR = new Parcelable.Creator() {
        public TodayResponseBean createTodayResponse(Parcel in) {
            return new TodayResponseBean(in);
        }

        public TodayResponseBean[] newTodayResponseArray(int size) {
            return new TodayResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createTodayResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newTodayResponseArray(size);
        }
    };
}
