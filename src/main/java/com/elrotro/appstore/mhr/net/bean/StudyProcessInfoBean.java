/*
 * Holds study progress: two int counters, expand and speak, a process map with loosely typed
 * values and an allCount map of integer counts. It copies them through a Parcel. The ints are
 * written directly while both maps go through Java serialization, interleaved in the order expand,
 * process, speak, allCount.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class StudyProcessInfoBean implements Parcelable {
    public int expand;

    /**
     * Values in this map go through writeSerializable, so each one must itself be Serializable or
     * the write fails.
     */
    public HashMap<String, Object> process;

    public int speak;

    public HashMap<String, Integer> allCount;

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public HashMap<String, Object> getProcess() {
        return process;
    }

    public void setProcess(HashMap<String, Object> process) {
        this.process = process;
    }

    public int getSpeak() {
        return speak;
    }

    public void setSpeak(int speak) {
        this.speak = speak;
    }

    public HashMap<String, Integer> getAllCount() {
        return allCount;
    }

    public void setAllCount(HashMap<String, Integer> allCount) {
        this.allCount = allCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.expand);
        // Serialization writes the whole map as one object; on read, the cast checks only that it
        // is a HashMap, not the types of its keys or values.
        dest.writeSerializable(this.process);
        dest.writeInt(this.speak);
        dest.writeSerializable(this.allCount);
    }

    public StudyProcessInfoBean() {
    }

    protected StudyProcessInfoBean(Parcel in) {
        this.expand = in.readInt();
        this.process = (HashMap<String, Object>) in.readSerializable();
        this.speak = in.readInt();
        // As with process, a null map written here is read back as null.
        this.allCount = (HashMap<String, Integer>) in.readSerializable();
    }

    public static final Parcelable.Creator<StudyProcessInfoBean> CREATOR = new Parcelable.Creator() {
        public StudyProcessInfoBean createStudyProcessInfo(Parcel in) {
            return new StudyProcessInfoBean(in);
        }

        public StudyProcessInfoBean[] newStudyProcessInfoArray(int size) {
            return new StudyProcessInfoBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createStudyProcessInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newStudyProcessInfoArray(size);
        }
    };
}
