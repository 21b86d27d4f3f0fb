/*
 * Describes one splash-screen ad: its id, image and target url, skip and timing settings, open
 * mode and user id. It moves these through a Parcel. Eight values are written in declaration order
 * and read back in the same order, and the boolean travels as a single byte because the writer
 * stores it with writeByte.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SplashAdInfoBean implements Parcelable {

    public int id;
    public String imgUrl;
    public boolean isSkip;
    public int openModel;
    public int residenceTime;
    public int skipTime;
    public String url;
    public int userId;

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

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    public int getResidenceTime() {
        return residenceTime;
    }

    public void setResidenceTime(int residenceTime) {
        this.residenceTime = residenceTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.imgUrl);
        // true is stored as byte 1 and false as byte 0; the constructor turns any nonzero byte
        // back into true, so 1 reads as true and 0 reads as false.
        dest.writeByte(this.isSkip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.openModel);
        dest.writeInt(this.residenceTime);
        dest.writeInt(this.skipTime);
        dest.writeString(this.url);
        dest.writeInt(this.userId);
    }

    public SplashAdInfoBean() {
    }

    /**
     * Reads follow the write sequence int, String, byte, int, int, int, String, int; a missing or
     * swapped step shifts every value after it.
     */
    protected SplashAdInfoBean(Parcel in) {
        this.id = in.readInt();
        this.imgUrl = in.readString();
        this.isSkip = in.readByte() != 0;
        this.openModel = in.readInt();
        this.residenceTime = in.readInt();
        this.skipTime = in.readInt();
        this.url = in.readString();
        this.userId = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name when unparceling; createFromParcel calls the
     * protected constructor above, and newArray returns a typed array of the given size.
     */
    public static final Parcelable.Creator<SplashAdInfoBean> CREATOR = new Parcelable.Creator() {
        public SplashAdInfoBean createSplashAdInfo(Parcel in) {
            return new SplashAdInfoBean(in);
        }

        public SplashAdInfoBean[] newSplashAdInfoArray(int size) {
            return new SplashAdInfoBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createSplashAdInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newSplashAdInfoArray(size);
        }
    };
}
