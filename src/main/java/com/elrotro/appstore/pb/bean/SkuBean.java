/*
 * Holds one commodity's id, name, remark, display image address and two prices, and makes it a
 * Parcelable so it can be passed between screens. Writing and reading follow the same field order,
 * and CREATOR is how Android rebuilds the bean.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A commodity shown on the home page.
 */
public class SkuBean implements Parcelable {
    private int id;
    private String name;
    private String remark;
    private String displayUrl;
    /**
     * price and realPrice stay floats both here and in the parcel, through writeFloat and
     * readFloat, so passing the bean adds no rounding beyond what a float already holds.
     */
    private float price;
    private float realPrice;

    public SkuBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, the three strings, then the two floats; swapping price and realPrice here or in
     * the constructor would quietly exchange the two prices, because both are floats.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.remark);
        dest.writeString(this.displayUrl);
        dest.writeFloat(this.price);
        dest.writeFloat(this.realPrice);
    }

    protected SkuBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.remark = in.readString();
        this.displayUrl = in.readString();
        this.price = in.readFloat();
        this.realPrice = in.readFloat();
    }

    public static final Creator<SkuBean> CREATOR = new Creator<SkuBean>() {
        @Override
        public SkuBean createFromParcel(Parcel source) {
            return new SkuBean(source);
        }

        @Override
        public SkuBean[] newArray(int size) {
            return new SkuBean[size];
        }
    };
}
