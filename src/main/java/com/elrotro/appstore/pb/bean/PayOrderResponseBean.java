/*
 * Wraps a PayOrderInfoBean in a BaseResponseBean and makes the pair Parcelable. writeToParcel
 * writes the base-class data and then the nested bean. The Parcel constructor reads them back in
 * that same order, which lets CREATOR rebuild an equal object.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayOrderResponseBean extends BaseResponseBean {

    private PayOrderInfoBean info;

    public PayOrderInfoBean getInfo() {
        return info;
    }

    public void setInfo(PayOrderInfoBean info) {
        this.info = info;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the nested object's class name, and a null info is stored
        // as a null marker that reads back as null.
        dest.writeParcelable(this.info, flags);
    }

    public PayOrderResponseBean() {
    }

    protected PayOrderResponseBean(Parcel in) {
        super(in);
        // The PayOrderInfoBean class loader lets Parcel locate the class named in the stream. This
        // read has to come after super(in), because the base data sits first.
        this.info = in.readParcelable(PayOrderInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PayOrderResponseBean> CREATOR = new Parcelable.Creator<PayOrderResponseBean>() {
        @Override
        public PayOrderResponseBean createFromParcel(Parcel source) {
            return new PayOrderResponseBean(source);
        }

        @Override
        public PayOrderResponseBean[] newArray(int size) {
            return new PayOrderResponseBean[size];
        }
    };

    /**
     * Delegates to the nested bean. If info is still null this throws NullPointerException, so
     * setInfo or unparcelling has to happen first.
     */
    public String getOrderInfo() {
        return info.getOrderInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
