/*
 * Describes one popup ad (its id, image address and size, target address and open mode) and makes
 * it a Parcelable so it can travel in an Intent or Bundle. The fields are written and read back in
 * one fixed order, and CREATOR builds the copy on the receiving side.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A popup advertisement.
 */
public class PopupWindowBean implements Parcelable {
    private int id;
    private String imgUrl;
    private String url;
    private int openMode;
    private int imgW;
    private int imgH;

    public PopupWindowBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public int getImgW() {
        return imgW;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public int getImgH() {
        return imgH;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, imgUrl, url, openMode, imgW, imgH; the mixed int and string reads in the
     * Parcel constructor depend on exactly this order, so a field added here must be added at the
     * same place there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.openMode);
        dest.writeInt(this.imgW);
        dest.writeInt(this.imgH);
    }

    protected PopupWindowBean(Parcel in) {
        this.id = in.readInt();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.openMode = in.readInt();
        this.imgW = in.readInt();
        this.imgH = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a bean and newArray to make a typed array with
     * null slots.
     */
    public static final Creator<PopupWindowBean> CREATOR = new Creator<PopupWindowBean>() {
        @Override
        public PopupWindowBean createFromParcel(Parcel source) {
            return new PopupWindowBean(source);
        }

        @Override
        public PopupWindowBean[] newArray(int size) {
            return new PopupWindowBean[size];
        }
    };
}
