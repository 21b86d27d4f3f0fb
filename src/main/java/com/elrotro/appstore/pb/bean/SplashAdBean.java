/*
 * Carries fourteen fields and makes them Parcelable: four longs, six ints, three strings and one
 * boolean. writeToParcel and the Parcel constructor walk the fields in the same fixed sequence,
 * because Parcel stores raw values with no names or type tags. Any field that is added, removed or
 * reordered has to be changed in both places. Otherwise every later read lands on the wrong bytes.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SplashAdBean implements Parcelable {

    private long createTime;
    private long endTime;
    private int id;
    private String imgUrl;
    /**
     * Parcelled as one byte rather than as a boolean.
     */
    private boolean isSkip;
    private int openModel;
    private int popId;
    private int residenceTime;
    private int skipTime;
    private long startTime;
    private int status;
    private long updateTime;
    private String url;
    private String userId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public int getPopId() {
        return popId;
    }

    public void setPopId(int popId) {
        this.popId = popId;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is long, long, int, string, byte, four ints, long, int, long, string,
        // string. The constructor below depends on exactly this sequence.
        dest.writeLong(this.createTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.imgUrl);
        // true becomes byte 1 and false becomes byte 0.
        dest.writeByte(this.isSkip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.openModel);
        dest.writeInt(this.popId);
        dest.writeInt(this.residenceTime);
        dest.writeInt(this.skipTime);
        dest.writeLong(this.startTime);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
        // The three string slots accept null; readString returns null for them.
        dest.writeString(this.url);
        dest.writeString(this.userId);
    }

    public SplashAdBean() {
    }

    /**
     * Each read must match its write slot by slot. For example, calling readInt for endTime would
     * take only four of that long's eight bytes. The remaining four would then be read as id, and
     * every field after it would shift.
     */
    protected SplashAdBean(Parcel in) {
        this.createTime = in.readLong();
        this.endTime = in.readLong();
        this.id = in.readInt();
        this.imgUrl = in.readString();
        // Any non-zero byte yields true, so the 1 written for true reads back as true.
        this.isSkip = in.readByte() != 0;
        this.openModel = in.readInt();
        this.popId = in.readInt();
        this.residenceTime = in.readInt();
        this.skipTime = in.readInt();
        this.startTime = in.readLong();
        this.status = in.readInt();
        this.updateTime = in.readLong();
        this.url = in.readString();
        this.userId = in.readString();
    }

    /**
     * Parcel uses this to rebuild the bean, including when an enclosing bean reads it back with
     * readParcelable.
     */
    public static final Parcelable.Creator<SplashAdBean> CREATOR = new Parcelable.Creator<SplashAdBean>() {
        @Override
        public SplashAdBean createFromParcel(Parcel source) {
            return new SplashAdBean(source);
        }

        @Override
        public SplashAdBean[] newArray(int size) {
            return new SplashAdBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
