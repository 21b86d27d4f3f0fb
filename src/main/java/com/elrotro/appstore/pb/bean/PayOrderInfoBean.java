/*
 * Holds an order id and the order text for a payment, and carries both across Android components
 * as a Parcelable: writeToParcel writes the two strings in a fixed order, the Parcel constructor
 * reads them back in that same order, and CREATOR is the entry point Android uses to rebuild the
 * bean.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The order made by the server (orderInfo = the payment channel's order text).
 */
public class PayOrderInfoBean implements Parcelable {
    private String orderId;
    private String orderInfo;

    public PayOrderInfoBean() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes orderId then orderInfo; the Parcel constructor must read them in this same order, and
     * a null string is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.orderInfo);
    }

    protected PayOrderInfoBean(Parcel in) {
        this.orderId = in.readString();
        this.orderInfo = in.readString();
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
