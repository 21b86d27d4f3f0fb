/*
 * Holds one banner from the server (picture url, target url, open mode and title) as public fields
 * with plain accessors. It is Parcelable so it can be written into a Parcel and rebuilt.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerInfoBean implements Parcelable {
    public String imgUrl;
    public String url;
    public int openModel;
    public String title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BannerInfoBean() {
    }

    /**
     * Must read in writeToParcel's order: imgUrl, url, openModel, title. Any of the three strings
     * may be null, and Parcel carries it back as null.
     */
    protected BannerInfoBean(Parcel in) {
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.openModel = in.readInt();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.openModel);
        dest.writeString(this.title);
    }

    /**
     * Used by Parcel to rebuild banners; newArray lets typed arrays of this bean be unparcelled.
     */
    public static final Creator<BannerInfoBean> CREATOR = new Creator<BannerInfoBean>() {
        @Override
        public BannerInfoBean createFromParcel(Parcel source) {
            return new BannerInfoBean(source);
        }

        @Override
        public BannerInfoBean[] newArray(int size) {
            return new BannerInfoBean[size];
        }
    };
}
