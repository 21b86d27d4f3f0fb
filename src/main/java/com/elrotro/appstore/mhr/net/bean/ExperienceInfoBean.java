/*
 * Holds one experience entry from the server (title, subtitle, description, picture url, target
 * url and a count) as public fields with plain accessors. It is Parcelable, with writeToParcel and
 * the Parcel constructor handling the fields in the same order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExperienceInfoBean implements Parcelable {
    public String title;
    public String subTitle;
    public String description;
    public String imgUrl;
    public String url;
    public int num;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public ExperienceInfoBean() {
    }

    /**
     * The order must match writeToParcel: five strings, then num. Any of the strings may be null,
     * and it reads back as null.
     */
    protected ExperienceInfoBean(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.num = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.num);
    }

    /**
     * Used by Parcel to rebuild entries; newArray lets typed arrays of this bean be unparcelled.
     */
    public static final Creator<ExperienceInfoBean> CREATOR = new Creator<ExperienceInfoBean>() {
        @Override
        public ExperienceInfoBean createFromParcel(Parcel source) {
            return new ExperienceInfoBean(source);
        }

        @Override
        public ExperienceInfoBean[] newArray(int size) {
            return new ExperienceInfoBean[size];
        }
    };
}
