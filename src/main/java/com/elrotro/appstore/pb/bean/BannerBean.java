/*
 * Holds one home-page banner's fields and is Parcelable, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order
 * and with the same types. CREATOR is how Android rebuilds the object from that stream.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rolling banner of the home page.
 */
public class BannerBean implements Parcelable {
    private int id;
    private String title;
    private String imgUrl;
    private String url;
    private int openModel;
    private int sortNo;

    /**
     * Leaves every int at 0 and every string null.
     */
    public BannerBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is a contract with the constructor below: id, title, imgUrl, url,
        // openModel, sortNo. A new field must go in at the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.openModel);
        dest.writeInt(this.sortNo);
    }

    /**
     * Reads back in write order; a mismatch assigns later values to the wrong fields.
     */
    protected BannerBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.openModel = in.readInt();
        this.sortNo = in.readInt();
    }

    /**
     * Android looks up this exact static field name to unparcel the class; newArray backs typed
     * array reads.
     */
    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
