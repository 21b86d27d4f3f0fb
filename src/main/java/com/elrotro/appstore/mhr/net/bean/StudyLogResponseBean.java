/*
 * Wraps a study log reply whose info is a map from string keys to lists of string-to-string maps.
 * It sends that map through a Parcel after the base response fields. The map travels by Java
 * serialization rather than field by field, so the whole nested structure is written and read back
 * as one object.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyLogResponseBean extends BaseResponseBean {

    private HashMap<String, ArrayList<HashMap<String, String>>> info;

    public HashMap<String, ArrayList<HashMap<String, String>>> getInfo() {
        return info;
    }

    public void setInfo(HashMap<String, ArrayList<HashMap<String, String>>> info) {
        this.info = info;
    }

    public StudyLogResponseBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // HashMap, ArrayList and String are all Serializable, so this nested map can be written as
        // it is, and a null map reads back as null.
        dest.writeSerializable(this.info);
    }

    protected StudyLogResponseBean(Parcel in) {
        super(in);
        this.info = (HashMap<String, ArrayList<HashMap<String, String>>>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StudyLogResponseBean> CREATOR = new Parcelable.Creator() {
        public StudyLogResponseBean createStudyLogResponse(Parcel in) {
            return new StudyLogResponseBean(in);
        }

        public StudyLogResponseBean[] newStudyLogResponseArray(int size) {
            return new StudyLogResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createStudyLogResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newStudyLogResponseArray(size);
        }
    };
}
