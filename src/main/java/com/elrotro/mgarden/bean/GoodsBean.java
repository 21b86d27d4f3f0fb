/*
 * Carries a goods record's text fields, integer price, count and id fields, coupon id, discount
 * and image strings, plus a string-to-string map, and lets the whole record travel between Android
 * components as a Parcelable. The getters and setters only store and return fields. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR is what the
 * framework uses to rebuild an instance from a Parcel.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class GoodsBean implements Parcelable {

    private String content;
    private String title;
    private int kernel_num;
    private int price;
    private String kernel_id;
    /**
     * Unlike the other fields, this map crosses the Parcel as one Java-serialized HashMap rather
     * than entry by entry.
     */
    private HashMap<String, String> params;
    private int id;
    private String couponId;//使用的优惠卷ID
    private int original_price;//原价
    private String discount;//折扣
    private String good_img;

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }


    public String getGood_img() {
        return good_img;
    }

    public void setGood_img(String good_img) {
        this.good_img = good_img;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getKernel_num() {
        return kernel_num;
    }

    public void setKernel_num(int kernel_num) {
        this.kernel_num = kernel_num;
    }


    public String getKernel_id() {
        return kernel_id;
    }

    public void setKernel_id(String kernel_id) {
        this.kernel_id = kernel_id;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Empty constructor for building an instance and then filling it through the setters.
     */
    public GoodsBean() {
    }

    /**
     * Write order is content, title, kernel_num, price, kernel_id, params, id, couponId,
     * original_price, discount, good_img. Adding or moving a field here without doing the same in
     * the Parcel constructor shifts every later read, so an int could be read where a string was
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeInt(this.kernel_num);
        dest.writeInt(this.price);
        dest.writeString(this.kernel_id);
        dest.writeSerializable(this.params);
        dest.writeInt(this.id);
        dest.writeString(this.couponId);
        dest.writeInt(this.original_price);
        dest.writeString(this.discount);
        dest.writeString(this.good_img);
    }

    /**
     * Mirrors writeToParcel's order exactly. The params cast is unchecked and relies on
     * writeToParcel having stored a HashMap of strings.
     */
    protected GoodsBean(Parcel in) {
        this.content = in.readString();
        this.title = in.readString();
        this.kernel_num = in.readInt();
        this.price = in.readInt();
        this.kernel_id = in.readString();
        this.params = (HashMap<String, String>) in.readSerializable();
        this.id = in.readInt();
        this.couponId = in.readString();
        this.original_price = in.readInt();
        this.discount = in.readString();
        this.good_img = in.readString();
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this static field by name when unparcelling. createFromParcel delegates
     * to the protected constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<GoodsBean> CREATOR = new Parcelable.Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel source) {
            return new GoodsBean(source);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };
}
