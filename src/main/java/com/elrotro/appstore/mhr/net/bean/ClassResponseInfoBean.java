/*
 * Carries a class schedule payload: a list of WeekInfoBean, a level code and number, a type code,
 * a start date string and a join flag. The levels and classVo fields are further instances of the
 * same type, so one object can hold a tree. That tree is parceled recursively, each nested object
 * going through this class's own writeToParcel.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassResponseInfoBean implements Parcelable {

    public static final Creator<ClassResponseInfoBean> CREATOR = new Creator<ClassResponseInfoBean>() {
        @Override
        public ClassResponseInfoBean createFromParcel(Parcel in) {
            return new ClassResponseInfoBean(in);
        }

        @Override
        public ClassResponseInfoBean[] newArray(int size) {
            return new ClassResponseInfoBean[size];
        }
    };

    public ClassResponseInfoBean classVo;

    public boolean isJoinClass() {
        return joinClass;
    }

    public void setJoinClass(boolean joinClass) {
        this.joinClass = joinClass;
    }

    public boolean joinClass;
    /**
     * 格式为 2017-01-01
     */
    public String startTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 返回的等级
     */
    public ClassResponseInfoBean levels;

    public ClassResponseInfoBean getLevels() {
        return levels;
    }

    public void setLevels(ClassResponseInfoBean levels) {
        this.levels = levels;
    }

    public List<WeekInfoBean> weekList;

    public List<WeekInfoBean> getWeekList() {
        return weekList;
    }

    public void setWeekList(List<WeekInfoBean> weekList) {
        this.weekList = weekList;
    }

    public String level; // 等级 Code
    public int levelNum; // 等级

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
    }

    public int type; // 0--果冻 1--动画  2--课程

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ClassResponseInfoBean() {
    }

    protected ClassResponseInfoBean(Parcel in) {
        // Reads in the order writeToParcel writes: the week list, four plain values, the join
        // byte, then levels and classVo. A null list or nested object written on the other side
        // comes back as null.
        weekList = in.createTypedArrayList(WeekInfoBean.CREATOR);
        level = in.readString();
        levelNum = in.readInt();
        type = in.readInt();
        startTime = in.readString();
        joinClass = in.readByte() != 0;
        // Rebuilds nested objects with this class's loader and CREATOR, recursing as deep as the
        // written tree goes.
        levels = in.readParcelable(ClassResponseInfoBean.class.getClassLoader());
        classVo = in.readParcelable(ClassResponseInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the list length, then each WeekInfoBean through its own
        // writeToParcel. The nested objects go last, levels before classVo.
        dest.writeTypedList(weekList);
        dest.writeString(this.level);
        dest.writeInt(this.levelNum);
        dest.writeInt(this.type);
        dest.writeString(this.startTime);
        dest.writeByte((byte) (joinClass ? 1 : 0));
        dest.writeParcelable(this.levels, flags);
        dest.writeParcelable(this.classVo, flags);
    }


}
