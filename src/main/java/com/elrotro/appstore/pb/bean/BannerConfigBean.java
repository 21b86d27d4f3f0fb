/*
 * Holds one banner configuration: a few numeric identifiers and timestamps, a roll time and a list
 * of BannerBean pages, exposed through plain getters and setters. It travels between Android
 * components as a Parcelable: writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BannerConfigBean implements Parcelable{

    private long createTime;
    private int id;
    private int popId;
    private int rollTime;
    private long updateTime;
    private int userId;
    /**
     * The setter and getter pass the list reference straight through, so callers share the same
     * list instance.
     */
    private List<BannerBean> rollPageList;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPopId() {
        return popId;
    }

    public void setPopId(int popId) {
        this.popId = popId;
    }

    public int getRollTime() {
        return rollTime;
    }

    public void setRollTime(int rollTime) {
        this.rollTime = rollTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<BannerBean> getRollPageList() {
        return rollPageList;
    }

    public void setRollPageList(List<BannerBean> rollPageList) {
        this.rollPageList = rollPageList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeInt(this.popId);
        dest.writeInt(this.rollTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.userId);
        // writeTypedList stores only each element's fields, not its class, so every element is
        // rebuilt as a plain BannerBean; a null list is written as a marker and read back as null.
        dest.writeTypedList(this.rollPageList);
    }

    public BannerConfigBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; swapping two int reads would
     * silently mix up id, popId and rollTime rather than fail.
     */
    protected BannerConfigBean(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.popId = in.readInt();
        this.rollTime = in.readInt();
        this.updateTime = in.readLong();
        this.userId = in.readInt();
        this.rollPageList = in.createTypedArrayList(BannerBean.CREATOR);
    }

    public static final Parcelable.Creator<BannerConfigBean> CREATOR = new Parcelable.Creator<BannerConfigBean>() {
        @Override
        public BannerConfigBean createFromParcel(Parcel source) {
            return new BannerConfigBean(source);
        }

        @Override
        public BannerConfigBean[] newArray(int size) {
            return new BannerConfigBean[size];
        }
    };
}
