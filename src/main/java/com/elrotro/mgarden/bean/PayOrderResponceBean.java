/*
 * Carries the server's reply to an order request through Parcels: the base fields of BResponceBean
 * travel first, then the order string, the nested order info and the list of bought files, in that
 * fixed order on both the write and the read side.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The server's answer to an order request: the order string for the pay SDK ({@code orderInfo}, or inside {@code info}), and the goods files already bought ({@code list}).
 */
public class PayOrderResponceBean extends BResponceBean {

    private String orderInfo;
    private PayOrderInfoBean info;
    private List<String> list;

    public PayOrderResponceBean() {
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PayOrderInfoBean getInfo() {
        return info;
    }

    public void setInfo(PayOrderInfoBean info) {
        this.info = info;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base class has read its own
     * fields; a new field must be added at the same place on both sides or every later field is
     * misread.
     */
    protected PayOrderResponceBean(Parcel in) {
        super(in);
        orderInfo = in.readString();
        info = in.readParcelable(PayOrderInfoBean.class.getClassLoader());
        // A null list written by writeStringList comes back as null here, not as an empty list, so
        // callers of getList must allow for null.
        list = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(orderInfo);
        dest.writeParcelable(info, flags);
        dest.writeStringList(list);
    }

    public static final Parcelable.Creator<PayOrderResponceBean> CREATOR = new Parcelable.Creator<PayOrderResponceBean>() {
        @Override
        public PayOrderResponceBean createFromParcel(Parcel source) {
            return new PayOrderResponceBean(source);
        }

        @Override
        public PayOrderResponceBean[] newArray(int size) {
            return new PayOrderResponceBean[size];
        }
    };
}
