/*
 * Holds one week of lessons (a list of per-lesson ClassInfoBean entries plus a title, a week
 * number and two boolean markers) and makes it Parcelable so it can be passed in Intents or
 * Bundles. writeToParcel and the protected Parcel constructor must handle the fields in exactly
 * the same order, because Parcel values carry no names. CREATOR is the entry point Android uses to
 * rebuild instances and arrays.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一周课程组成
 */

public class WeekInfoBean implements Parcelable {
    public List<ClassInfoBean> dayList;//该周内各节课部分信息
    public String title; //标题
    public int week; //周
    public boolean isExperienceLessons = false; //标记当前周为体验课
    public boolean isFreshLessons = false; //标记当前周为首节课

    public boolean isExperienceLessons() {
        return isExperienceLessons;
    }

    public void setExperienceLessons(boolean experienceLessons) {
        isExperienceLessons = experienceLessons;
    }

    public boolean isFreshLessons() {
        return isFreshLessons;
    }

    public void setFreshLessons(boolean freshLessons) {
        isFreshLessons = freshLessons;
    }

    public List<ClassInfoBean> getDayList() {
        return dayList;
    }

    public void setDayList(List<ClassInfoBean> dayList) {
        this.dayList = dayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public WeekInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null dayList is written as a marker, and createTypedArrayList then returns null, so
        // readers must allow a null list.
        dest.writeTypedList(this.dayList);
        dest.writeString(this.title);
        dest.writeInt(this.week);
        // Each boolean is stored as one byte, 1 for true and 0 for false. The constructor turns
        // any nonzero byte back into true.
        dest.writeByte(this.isExperienceLessons ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFreshLessons ? (byte) 1 : (byte) 0);
    }

    protected WeekInfoBean(Parcel in) {
        // Reads in the same order as writeToParcel: list, title, week, experience flag, fresh
        // flag. A new field must go at the same position in both methods.
        this.dayList = in.createTypedArrayList(ClassInfoBean.CREATOR);
        this.title = in.readString();
        this.week = in.readInt();
        this.isExperienceLessons = in.readByte() != 0;
        this.isFreshLessons = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WeekInfoBean> CREATOR = new Parcelable.Creator<WeekInfoBean>() {
        @Override
        public WeekInfoBean createFromParcel(Parcel source) {
            return new WeekInfoBean(source);
        }

        @Override
        public WeekInfoBean[] newArray(int size) {
            return new WeekInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the written contents include no file descriptors.
        return 0;
    }
}
