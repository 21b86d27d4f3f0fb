/*
 * Holds a second-level category's id and name. It is Parcelable so it can be passed between
 * screens in an intent or bundle.
 */
package com.elrotro.appstore.pstory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A second-level category (its works are loaded by catsId).
 */
public class CategorySecondBean implements Parcelable {

    private int catsId;
    private String name;

    /**
     * The no-argument constructor allows plain creation alongside the protected Parcel
     * constructor.
     */
    public CategorySecondBean() {
    }

    public int getCatsId() {
        return catsId;
    }

    public void setCatsId(int catsId) {
        this.catsId = catsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order (catsId, then name), and the Parcel constructor must
        // read them back in that same order.
        dest.writeInt(this.catsId);
        dest.writeString(this.name);
    }

    protected CategorySecondBean(Parcel in) {
        // Reading out of order would assign bytes to the wrong fields, since a Parcel stores no
        // field names.
        this.catsId = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CategorySecondBean> CREATOR = new Creator<CategorySecondBean>() {
        @Override
        public CategorySecondBean createFromParcel(Parcel source) {
            return new CategorySecondBean(source);
        }

        @Override
        public CategorySecondBean[] newArray(int size) {
            return new CategorySecondBean[size];
        }
    };
}
