/*
 * Holds one category entry: title, description, image and link fields plus sortNo and bannerType.
 * It is Parcelable so that FunctionMoreResponseBean and HomePageResponseBean can write lists of it
 * with writeTypedList. Its write and read methods handle its seven fields in one fixed order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category (function entry) of picture books or audio stories.
 */
public class CategoryBean implements Parcelable {
    private int id;
    private String title;
    private String description;
    private String imgUrl;
    private String url;
    private int sortNo;
    private int bannerType;

    /**
     * Fields start at their defaults: ints 0, strings null. writeString and readString carry null
     * strings through unchanged.
     */
    public CategoryBean() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is id, title, description, imgUrl, url, sortNo, bannerType, and the Parcel
        // constructor must read exactly this.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.sortNo);
        dest.writeInt(this.bannerType);
    }

    /**
     * Parcels carry no field names, so reading out of order would put imgUrl's text into
     * description without complaint.
     */
    protected CategoryBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.sortNo = in.readInt();
        this.bannerType = in.readInt();
    }

    /**
     * createTypedArrayList in the list holders calls this CREATOR for each element.
     */
    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
