/*
 * Extends BResponceBean with a map from string keys to lists of string maps. It parcels the
 * superclass state first, followed by that map, and CREATOR rebuilds the bean from a Parcel in the
 * same order.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyLogResponseBean extends BResponceBean {

    private HashMap<String, ArrayList<HashMap<String, String>>> info;

    public HashMap<String, ArrayList<HashMap<String, String>>> getInfo() {
        return info;
    }

    public void setInfo(HashMap<String, ArrayList<HashMap<String, String>>> info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The whole nested structure travels as one Java-serialized object, so its HashMap and
        // ArrayList types are what the constructor's cast receives back.
        dest.writeSerializable(this.info);
    }

    public StudyLogResponseBean() {
    }

    /**
     * Reads the superclass state first to stay aligned with writeToParcel. The cast on info is
     * unchecked and relies on what writeToParcel stored.
     */
    protected StudyLogResponseBean(Parcel in) {
        super(in);
        this.info = (HashMap<String, ArrayList<HashMap<String, String>>>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StudyLogResponseBean> CREATOR = new Parcelable.Creator<StudyLogResponseBean>() {
        @Override
        public StudyLogResponseBean createFromParcel(Parcel source) {
            return new StudyLogResponseBean(source);
        }

        @Override
        public StudyLogResponseBean[] newArray(int size) {
            return new StudyLogResponseBean[size];
        }
    };
}
