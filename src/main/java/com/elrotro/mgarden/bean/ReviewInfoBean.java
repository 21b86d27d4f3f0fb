/*
 * Holds a list of string-to-string maps and parcels it with writeList and readList, which lets it
 * travel nested inside ReviewResponseBean's Parcel.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewInfoBean implements Parcelable {

    private List<HashMap<String, String>> rev;

    public List<HashMap<String, String>> getRev() {
        return rev;
    }

    public void setRev(List<HashMap<String, String>> rev) {
        this.rev = rev;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.rev);
    }

    public ReviewInfoBean() {
    }

    /**
     * Starts from a fresh ArrayList because readList fills an existing list. The HashMap class
     * loader is used to read the elements. A null rev written by writeList is read back here as an
     * empty list, not as null.
     */
    protected ReviewInfoBean(Parcel in) {
        this.rev = new ArrayList<HashMap<String, String>>();
        in.readList(this.rev, HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReviewInfoBean> CREATOR = new Parcelable.Creator<ReviewInfoBean>() {
        @Override
        public ReviewInfoBean createFromParcel(Parcel source) {
            return new ReviewInfoBean(source);
        }

        @Override
        public ReviewInfoBean[] newArray(int size) {
            return new ReviewInfoBean[size];
        }
    };
}
