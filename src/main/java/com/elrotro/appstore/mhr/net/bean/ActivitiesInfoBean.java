/*
 * Holds one pop-up activity answer from the server (id, repeat interval, picture url and size,
 * target url and open mode) as public fields with plain accessors. It is Parcelable, with
 * writeToParcel and the Parcel constructor handling the fields in the same order. It defines value
 * equality over id, open mode and the two urls.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;

public class ActivitiesInfoBean implements Parcelable {
    public int id;
    /** Minutes before the same activity may show again. */
    public int intervalTime;
    public String imgUrl;
    public String url;
    public int openMode;
    public int imgW;
    public int imgH;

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

    // Same activity: same picture and same target
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivitiesInfoBean)) return false;
        ActivitiesInfoBean that = (ActivitiesInfoBean) o;
        return id == that.id && openMode == that.openMode && TextUtils.equals(imgUrl, that.imgUrl) && TextUtils.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Built from imgUrl, url and openMode only. equals also compares all three, so equal beans
        // always hash alike, while beans that differ only in id share a hash. Example: openMode 2
        // with both urls null gives 0 * 31 + 0 + 2 = 2.
        return (imgUrl == null ? 0 : imgUrl.hashCode()) * 31 + (url == null ? 0 : url.hashCode()) + openMode;
    }

    public ActivitiesInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, intervalTime, imgUrl, url, openMode,
     * imgW, imgH. Adding or moving a field means changing both places, or values shift into the
     * wrong fields.
     */
    protected ActivitiesInfoBean(Parcel in) {
        this.id = in.readInt();
        this.intervalTime = in.readInt();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.openMode = in.readInt();
        this.imgW = in.readInt();
        this.imgH = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.intervalTime);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.openMode);
        dest.writeInt(this.imgW);
        dest.writeInt(this.imgH);
    }

    /**
     * Used by Parcel to rebuild beans; newArray lets typed arrays of this bean be unparcelled.
     */
    public static final Creator<ActivitiesInfoBean> CREATOR = new Creator<ActivitiesInfoBean>() {
        @Override
        public ActivitiesInfoBean createFromParcel(Parcel source) {
            return new ActivitiesInfoBean(source);
        }

        @Override
        public ActivitiesInfoBean[] newArray(int size) {
            return new ActivitiesInfoBean[size];
        }
    };
}
