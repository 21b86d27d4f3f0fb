/*
 * Holds the day's info: sort order, level, week number and a uid, and moves them through a Parcel.
 * The four values are written and read back in the fixed order sortNo, level, week, uid, so both
 * sides must change together.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TodayInfoBean implements Parcelable {

    /**
     * 排序顺序
     */
    public int sortNo;
    public String level;
    /**
     * 周数
     */
    public int week;

    /**
     * This uid is separate from the uid field of TodayResponseBean; each class parcels its own
     * copy.
     */
    public String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public TodayInfoBean() {
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sortNo);
        dest.writeString(this.level);
        dest.writeInt(this.week);
        dest.writeString(this.uid);
    }

    /**
     * Reading int, String, int, String in this order mirrors the writer; a swap would make readInt
     * consume string data and shift the later fields.
     */
    protected TodayInfoBean(Parcel in) {
        this.sortNo = in.readInt();
        this.level = in.readString();
        this.week = in.readInt();
        this.uid = in.readString();
    }

    /**
     * Android finds this static CREATOR by name; createFromParcel builds the bean through the
     * protected constructor.
     */
    public static final Parcelable.Creator<TodayInfoBean> CREATOR = new Parcelable.Creator() {
        public TodayInfoBean createTodayInfo(Parcel in) {
            return new TodayInfoBean(in);
        }

        public TodayInfoBean[] newTodayInfoArray(int size) {
            return new TodayInfoBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createTodayInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newTodayInfoArray(size);
        }
    };
}
