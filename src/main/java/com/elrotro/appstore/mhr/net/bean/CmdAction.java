/*
 * Pairs a level and a class id, both kept as strings, in a Parcelable. The two fields are written
 * and read in the same order, level first, so both methods must change together.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CmdAction implements Parcelable {
    public static final Parcelable.Creator<CmdAction> CREATOR = new Parcelable.Creator<CmdAction>() {
        @Override
        public CmdAction createFromParcel(Parcel source) {
            return new CmdAction(source);
        }

        @Override
        public CmdAction[] newArray(int size) {
            return new CmdAction[size];
        }
    };
    public String level;
    public String classId;

    /**
     * Stores both values as given, with no checks. Null is allowed, since Parcel writes and reads
     * null strings.
     */
    public CmdAction(String level, String classId) {
        this.level = level;
        this.classId = classId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public CmdAction() {
    }

    /**
     * Order must match writeToParcel: level, then classId.
     */
    protected CmdAction(Parcel in) {
        this.level = in.readString();
        this.classId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.level);
        dest.writeString(this.classId);
    }
}
