/*
 * Parcelable holder of sixteen string, int and boolean values, with public fields and a getter and
 * setter pair for each. writeToParcel and the Parcel constructor move all sixteen values in one
 * fixed order. CREATOR lets Android rebuild instances, and arrays of them, from a Parcel.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDisplayInfoBean implements Parcelable {

    public String className;
    public int confId;
    public String description;
    public int height;
    public int id;
    public int popId;
    public String price;
    public int sortNo;
    public String subDesc;
    public String subTitle;
    public String subject;
    public String tag;
    public String title;
    public String url;
    public int wide;
    public boolean pay;

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPopId() {
        return popId;
    }

    public void setPopId(int popId) {
        this.popId = popId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getSubDesc() {
        return subDesc;
    }

    public void setSubDesc(String subDesc) {
        this.subDesc = subDesc;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWide() {
        return wide;
    }

    public void setWide(int wide) {
        this.wide = wide;
    }

    /**
     * No-argument constructor for code that builds the bean and fills it through fields or
     * setters; the protected Parcel constructor is reached through CREATOR.
     */
    public AppDisplayInfoBean() {
    }

    /**
     * The order here is the wire format, and the Parcel constructor reads the same sixteen values
     * back in exactly this sequence. Adding, removing or moving a field needs the same change in
     * both places, or every later value is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeInt(this.confId);
        dest.writeString(this.description);
        dest.writeInt(this.height);
        dest.writeInt(this.id);
        dest.writeInt(this.popId);
        dest.writeString(this.price);
        dest.writeInt(this.sortNo);
        dest.writeString(this.subDesc);
        dest.writeString(this.subTitle);
        dest.writeString(this.subject);
        dest.writeString(this.tag);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.wide);
        // pay goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.pay ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step; reading an int where a string was written would shift
     * every field after it.
     */
    protected AppDisplayInfoBean(Parcel in) {
        this.className = in.readString();
        this.confId = in.readInt();
        this.description = in.readString();
        this.height = in.readInt();
        this.id = in.readInt();
        this.popId = in.readInt();
        this.price = in.readString();
        this.sortNo = in.readInt();
        this.subDesc = in.readString();
        this.subTitle = in.readString();
        this.subject = in.readString();
        this.tag = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.wide = in.readInt();
        // Any nonzero byte reads as true, so a written 1 comes back true and 0 comes back false.
        this.pay = in.readByte() != 0;
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only special content this flag
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to unparcel the class; newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<AppDisplayInfoBean> CREATOR = new Creator<AppDisplayInfoBean>() {
        @Override
        public AppDisplayInfoBean createFromParcel(Parcel source) {
            return new AppDisplayInfoBean(source);
        }

        @Override
        public AppDisplayInfoBean[] newArray(int size) {
            return new AppDisplayInfoBean[size];
        }
    };
}
