/*
 * Common response fields for the response beans: an int result, a description, a long systemTime,
 * url and path, each with a getter and setter, parcelled in one fixed order. Subclasses write and
 * read these five values first through super, then append their own fields.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponseBean implements Parcelable {

    /**
     * CacheSaveFunction stores a response only when this equals 1; any other value is passed along
     * without being cached.
     */
    public int result;
    public String description;
    public long systemTime;
    public String url;

    public String path;
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public BaseResponseBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.description);
        dest.writeLong(this.systemTime);
        dest.writeString(this.url);
        dest.writeString(this.path);
    }

    /**
     * Protected so subclass Parcel constructors can call it first. The five reads must stay in
     * writeToParcel's order, or every subclass field read after them shifts.
     */
    protected BaseResponseBean(Parcel in) {
        this.result = in.readInt();
        this.description = in.readString();
        this.systemTime = in.readLong();
        this.url = in.readString();
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseResponseBean> CREATOR = new Creator<BaseResponseBean>() {
        @Override
        public BaseResponseBean createFromParcel(Parcel source) {
            return new BaseResponseBean(source);
        }

        @Override
        public BaseResponseBean[] newArray(int size) {
            return new BaseResponseBean[size];
        }
    };
}
