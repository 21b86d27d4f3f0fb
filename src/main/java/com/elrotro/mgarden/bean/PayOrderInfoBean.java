/*
 * Wraps a single order-info string so it can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor each handle only that string, and CREATOR rebuilds the
 * bean from a Parcel.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayOrderInfoBean implements Parcelable {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PayOrderInfoBean() {
    }


    /**
     * Reads back the one string that writeToParcel wrote; a null orderInfo comes back as null.
     */
    protected PayOrderInfoBean(Parcel in) {
        this.orderInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayOrderInfoBean> CREATOR = new Creator<PayOrderInfoBean>() {
        @Override
        public PayOrderInfoBean createFromParcel(Parcel source) {
            return new PayOrderInfoBean(source);
        }

        @Override
        public PayOrderInfoBean[] newArray(int size) {
            return new PayOrderInfoBean[size];
        }
    };
}
