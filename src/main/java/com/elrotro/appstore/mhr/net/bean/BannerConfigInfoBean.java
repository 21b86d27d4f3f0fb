/*
 * Parcelable holder of six numeric fields and a list of BannerInfoBean items, with public fields
 * and getter/setter pairs. writeToParcel and the Parcel constructor exchange the values in one
 * fixed order. The list travels last and is rebuilt through BannerInfoBean.CREATOR.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BannerConfigInfoBean implements Parcelable {

    /**
     * createTime and updateTime are longs and go through writeLong/readLong; reading either one as
     * an int would shift every later value.
     */
    public long createTime;
    public int id;
    public int popId;
    public int rollTime;
    public long updateTime;
    public int userId;
    public List<BannerInfoBean> rollPageList;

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

    public List<BannerInfoBean> getRollPageList() {
        return rollPageList;
    }

    public void setRollPageList(List<BannerInfoBean> rollPageList) {
        this.rollPageList = rollPageList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeInt(this.popId);
        dest.writeInt(this.rollTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.userId);
        // writeTypedList parcels each item with that item's own writeToParcel, so BannerInfoBean's
        // CREATOR must read back exactly what it writes.
        dest.writeTypedList(this.rollPageList);
    }

    public BannerConfigInfoBean() {
    }

    /**
     * Reads the values in the same order writeToParcel wrote them; createTypedArrayList builds a
     * new ArrayList by calling BannerInfoBean.CREATOR once per item.
     */
    protected BannerConfigInfoBean(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.popId = in.readInt();
        this.rollTime = in.readInt();
        this.updateTime = in.readLong();
        this.userId = in.readInt();
        this.rollPageList = in.createTypedArrayList(BannerInfoBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerConfigInfoBean> CREATOR = new Creator<BannerConfigInfoBean>() {
        @Override
        public BannerConfigInfoBean createFromParcel(Parcel source) {
            return new BannerConfigInfoBean(source);
        }

        @Override
        public BannerConfigInfoBean[] newArray(int size) {
            return new BannerConfigInfoBean[size];
        }
    };
}
