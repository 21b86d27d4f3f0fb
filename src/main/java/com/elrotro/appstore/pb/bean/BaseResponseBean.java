/*
 * Carries the fields shared by every response in this package: a result code, a description, a
 * server time, an optional Throwable and a URL. Subclasses add their own info payload by calling
 * super.writeToParcel first and super(in) first, so the base fields always sit at the front of the
 * parcel.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponseBean implements Parcelable {

    /**
     * Starts at -200 and stays there until setResult or the Parcel constructor replaces it.
     */
    private int result = -200;
    private String description;

    private long systemTime;

    private Throwable throwable;

    private String url;

    public BaseResponseBean(){}

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        // Never returns null; a missing description comes back as an empty string.
        return description==null?"":description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSystemTime() {
        return systemTime;
    }

    @Override
    public String toString() {
        // url is left out of this text even though it is parcelled.
        return "BaseResponseBean{" +
                "result=" + result +
                ", description='" + description + '\'' +
                ", systemTime=" + systemTime +
                ", throwable=" + throwable +
                '}';
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.description);
        dest.writeLong(this.systemTime);
        // Throwable is Serializable, so it goes through Java serialization, which also carries its
        // cause and stack trace; a Throwable subclass holding a non-serializable field makes this
        // write throw.
        dest.writeSerializable(this.throwable);
        dest.writeString(this.url);
    }

    /**
     * Must read in the same order as writeToParcel: int, string, long, serializable, string.
     */
    protected BaseResponseBean(Parcel in) {
        this.result = in.readInt();
        this.description = in.readString();
        this.systemTime = in.readLong();
        this.throwable = (Throwable) in.readSerializable();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<BaseResponseBean> CREATOR = new Parcelable.Creator<BaseResponseBean>() {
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
